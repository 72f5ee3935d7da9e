/*
 * Turns a chosen date range into an installment report for the summary dialog's loaded company,
 * reaching the activity, the company and the filter through the owner chain.
 */
package app.dialogs;

import android.view.View;

import app.ui2.DateRangeListener;

import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;

import java.util.Date;

public class FilterRangeListener implements DateRangeListener {

    public final FilterClickListener owner;

    public FilterRangeListener(FilterClickListener filterClickListener) {
        owner = filterClickListener;
    }

    @Override
    public void onDateRangeChanged(View sender, Date from, Date to) {
        // Needs owner.owner.company to be loaded.
        HomeLstMovimClientesActivity.generateInstallmentReport(owner.activity, owner.owner.company.companyId, from, to, owner.owner.filter);
    }
}
