/*
 * Plain value holder whose new instances start with id 0, empty strings, 0.0 and enabled.
 */
package app.sales.ui;

public class EventConfig {

    public long id = 0;
    public String label = "";
    public String code = "";
    public Double value = 0.0;
    public Boolean enabled = true;
}
