/*
 * Plain holder for a priced entry: the three amounts are doubles and the three texts default to
 * empty strings.
 */
package app.sales.db;

public class Amounts {
    public double amount;
    public double tax;
    public double discount;
    public String name = "";
    public String code = "";
    public String notes = "";
}
