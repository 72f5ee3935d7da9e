/*
 * On click, resets the payment screen's period to today and then resets its filters, reaching the
 * screen through the navigation listener's activity.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.FinanPagamentosActivity;

public class PaymentClickListener implements View.OnClickListener {
    public final FinanPagamentosActivity.MonthNavigationListener target;

    public PaymentClickListener(FinanPagamentosActivity.MonthNavigationListener l) {
        target = l;
    }

    @Override
    public void onClick(View v) {
        target.activity.periodoManager.resetToToday();
        target.resetFilters();
    }
}
