/*
 * Orders budget categories in ascending order of their groupOrder field; the activity passed to
 * the constructor is not kept.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeCatFinanActivity;

import app.sales.db.BudgetCategory;

import java.util.Comparator;

public class AmountComparator implements Comparator<BudgetCategory> {
    public AmountComparator(HomeCatFinanActivity homeCatFinanActivity) {
    }

    @Override
    public int compare(BudgetCategory a, BudgetCategory b) {
        return a.groupOrder - b.groupOrder;
    }
}
