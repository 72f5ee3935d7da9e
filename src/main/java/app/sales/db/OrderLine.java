/*
 * Plain data holder for one order line's pricing, tax, shipping, commission, weight and volume,
 * all zero by default, with an optional Product.
 */
package app.sales.db;

public class OrderLine {
    public String code = "";
    public String description = "";
    public double unitPrice = 0.0;
    public double discountRate = 0.0;
    public double taxRate = 0.0;
    public double shipping = 0.0;
    public double commission = 0.0;
    public double total = 0.0;
    public long timestamp = 0;
    public double weight = 0.0;
    public double volume = 0.0;
    public Product customer = null;

    public OrderLine() {
    }

}
