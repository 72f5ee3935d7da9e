/*
 * Plain holder for a code, description, unit and price; the strings start empty and the price
 * starts at zero.
 */
package app.sales.db;

public class LineItem {
    public String code;
    public String description;
    public String unit;
    public double price;

    public LineItem()
    {
        this.code = "";
        this.description = "";
        this.unit = "";
        this.price = 0D;
    }
}
