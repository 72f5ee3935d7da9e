/*
 * Checks the entries-by-category report. The test calls CategoriesTest.expense with the id of the
 * category that selectOther returns, then opens the report from the drawer and waits for its
 * adapter to fill. It passes when that category's row carries a share of 40, in either sign.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertTrue;

import com.lannotro.vendas.drawer.HomeLstLancSintetico;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;

/** The drawer's entries-by-category report, on the first run's trial, totals the month by category. */
@RunWith(RobolectricTestRunner.class)
public class EntriesByCategoryTest {

    @Test
    public void theTrialListsTheMonthsEntriesByCategory() {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // The row check below matches on this recordId, so this call must return the same category
        // that the expense is booked under.
        long other = BudgetCategory.selectOther(db, false).recordId;
        CategoriesTest.expense(db, other);
        HomeLstLancSintetico report = AppStart.open(HomeLstLancSintetico.class,
                AppStart.tapDrawerEntry(main, HomeLstLancSintetico.class.getSimpleName() + "R"));
        // The adapter may not exist yet when the screen opens, so the wait needs both the adapter
        // and a first row before anything reads it.
        Wait.until(() -> report.sinteticoAdapter != null && report.sinteticoAdapter.getCount() > 0);
        boolean found = false;
        for (int i = 0; i < report.sinteticoAdapter.getCount(); i++) {
            BudgetCategory row = report.sinteticoAdapter.getItem(i);
            // Both Math.abs calls ignore the sign, and the 0.001 tolerance absorbs floating-point
            // error: 40.0 or -40.0 pass, 39.9 fails. A later row with the same id would overwrite
            // the result.
            if (row.recordId == other) found = Math.abs(Math.abs(row.share) - 40) < 0.001;
        }
        assertTrue(found);
    }
}
