/*
 * Reloads the payments list for each date range the user picks by starting a new PagamentosLoader
 * of the activity with the range bounds.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.lannotro.vendas.drawer.FinanPagamentosActivity;

import java.util.Date;

public class PeriodoSelectedListener implements app.ui2.DateRangeListener {
    public final FinanPagamentosActivity activity;
    public final Activity owner;

    public PeriodoSelectedListener(FinanPagamentosActivity activity, Activity owner) {
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public void onDateRangeChanged(final View selectedItem, final Date dateBegin, final Date dateEnd) {
        // Each change starts its own loader with the owner activity and both bounds.
        activity.new PagamentosLoader(owner, dateBegin, dateEnd).execute();
    }
}
