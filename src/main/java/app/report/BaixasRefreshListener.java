/*
 * Click handler that returns the owning fragment's period to today, shows that period's label and
 * reloads the list.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstBaixasFragment;

public class BaixasRefreshListener implements View.OnClickListener {
    public final HomeLstBaixasFragment.MonthNavListener owner;

    public BaixasRefreshListener(HomeLstBaixasFragment.MonthNavListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(View v) {
        // The reset comes first so that both the label and the reloaded list use the current
        // period.
        this.owner.fragment.period.resetToToday();
        this.owner.fragment.monthText.setText(this.owner.fragment.period.formatLabel());
        this.owner.fragment.reloadList();
    }
}
