/*
 * Plain data holder with an enabled flag and two optional related records.
 */
package app.sales.db;

public class Settings2 {
    public StockMovement2 company = null;
    public Product customer = null;
    public boolean enabled;

}
