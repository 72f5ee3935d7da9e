/*
 * Plain data holder for a coded, priced item with an untyped payload.
 */
package app.sales.db;

public class Item {
    public String code = "";
    public String name = "";
    public double price = 0.0;
    public String unit = "";
    public double amount;
    public Object payload;
}
