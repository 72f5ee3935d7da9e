/*
 * Click handler that moves the synthetic sales view back to the current period. The range is reset
 * first, so the label and the reloaded results both use the new range.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;

public class SalesSyntheticClickListener implements View.OnClickListener {
    public final HomeLstVendasSinteticoFragment.MonthNavListener holder;

    public SalesSyntheticClickListener(HomeLstVendasSinteticoFragment.MonthNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        this.holder.fragment.dateRange.resetToToday();
        HomeLstVendasSinteticoFragment.MonthNavListener listener = this.holder;
        HomeLstVendasSinteticoFragment fragment = listener.fragment;
        fragment.monthLabel.setText(fragment.dateRange.formatLabel());
        listener.fragment.refreshResults();
    }
}
