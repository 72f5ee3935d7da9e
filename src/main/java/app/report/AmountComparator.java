package app.report;

import com.lannotro.vendas.drawer.HomeCatFinanActivity;

import app.sales.db.BudgetCategory;

import java.util.Comparator;

public class AmountComparator implements Comparator {
    public AmountComparator(HomeCatFinanActivity homeCatFinanActivity) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        BudgetCategory a = (BudgetCategory) o1;
        BudgetCategory b = (BudgetCategory) o2;
        return a.groupOrder - b.groupOrder;
    }
}
