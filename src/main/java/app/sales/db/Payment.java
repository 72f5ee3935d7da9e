/*
 * Plain record of one payment's amount, due and paid times, and paid flag.
 */
package app.sales.db;

/**
 * Represents a payment.
 */
public class Payment {
    public String description = "";
    public String reference = "";
    public double amount = 0;
    public long dueTime = 0;
    public long paidTime = 0;
    public boolean paid;

    public Payment() {
    }
}
