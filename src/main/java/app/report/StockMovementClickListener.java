/*
 * Click handler that returns the stock movement view to the current month. Resetting monthPeriod
 * before setting the label and reloading keeps both in step with the new period.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstMovEstoqueFragment;

public class StockMovementClickListener implements View.OnClickListener {
    public final HomeLstMovEstoqueFragment.MonthNavListener holder;

    public StockMovementClickListener(HomeLstMovEstoqueFragment.MonthNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        this.holder.fragment.monthPeriod.resetToToday();
        HomeLstMovEstoqueFragment.MonthNavListener listener = this.holder;
        HomeLstMovEstoqueFragment fragment = listener.fragment;
        fragment.monthText.setText(fragment.monthPeriod.formatLabel());
        listener.fragment.reloadData();
    }
}
