/*
 * Mutable holder for a selectable form entry; title and subtitle default to empty strings rather
 * than null.
 */
package app.sales.db;

public class FormField {
    public String title = "";
    public String subtitle = "";
    public boolean selected;
    public long materialId;
    public long defaultImageId;
    public Object extra;
}
