/*
 * Pairs a Company2 item with a double amount that starts at zero.
 */
package app.sales.db;

public class ItemAmount {
    public double amount = 0.0d;
    public Company2 item;
}
