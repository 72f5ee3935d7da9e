/*
 * Holds one payment's amount, base amount and discount as BigDecimal, starting at zero, with its
 * method, settlement title, due date and paid flag.
 */
package app.sales.db;

import app.util.AppDate;

import java.math.BigDecimal;

public class PaymentTotals {
    public BigDecimal amount;
    public BigDecimal amountBase;
    public BigDecimal discount;
    public PaymentMethod account;
    public BillTitle baixa;
    public AppDate dueDate = new AppDate();
    public boolean paid;

    public PaymentTotals() {
        amount = BigDecimal.ZERO;
        amountBase = BigDecimal.ZERO;
        discount = BigDecimal.ZERO;
    }

    /**
     * Sets amount and base to the same value and zeroes the discount, so any earlier discount is
     * dropped.
     */
    public void setAmount(BigDecimal value) {
        this.amount = value;
        this.amountBase = value;
        this.discount = BigDecimal.ZERO;
    }
}
