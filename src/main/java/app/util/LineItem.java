/*
 * Plain holder pairing a double amount with an int quantity.
 */
package app.util;

public class LineItem {
    public double amount;
    public int quantity;
}
