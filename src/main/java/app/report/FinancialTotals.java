/*
 * Holds a list of orders together with money totals for discount, due, fine, interest, open and
 * paid amounts.
 */
package app.report;

import app.sales.db.Order;

import java.util.ArrayList;
import java.util.List;

public class FinancialTotals {
    public List<Order> entries;
    public double totalDiscount;
    public double totalDue;
    public double totalFine;
    public double totalInterest;
    public double totalOpen;
    public double totalPaid;

    public FinancialTotals() {
        this.entries = new ArrayList<>();
    }
}
