/*
 * Plain data holder for one payment with its type, amount, rate, paid flag and category.
 */
package app.sales.db;

import app.util.AppDate;

public class Payment2 {
    public String type = "";
    public AppDate amount = new AppDate();
    public double rate = 0.0;
    public boolean paid;
    public BudgetCategory product;
    public String reference = "";
    public String memo = "";

    /**
     * When product is null, a new BudgetCategory is returned but not stored, so edits to it are
     * lost.
     */
    public BudgetCategory getProduct() {
        if (product == null) {
            return new BudgetCategory();
        }
        return product;
    }

    /**
     * Case-insensitive, so "credit" and "Credit" also match.
     */
    public boolean isCredit() {
        return type.equalsIgnoreCase("CREDIT");
    }

}
