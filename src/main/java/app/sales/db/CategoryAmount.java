/*
 * Pairs a budget category with a money amount.
 */
package app.sales.db;

public class CategoryAmount {
    public BudgetCategory category;
    public double amount;

}
