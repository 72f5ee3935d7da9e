/*
 * Click handler that returns the holder's activity's month navigator to today and then reloads the
 * shown period.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeCaixaDiarioActivity;

public class CaixaDiarioClickListener implements View.OnClickListener {

    public final HomeCaixaDiarioActivity.PeriodNavigationListener holder;

    public CaixaDiarioClickListener(HomeCaixaDiarioActivity.PeriodNavigationListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // The reset must come before the refresh, or the reload would use the old period.
        holder.activity.monthNavigator.resetToToday();

        holder.refreshPeriod();
    }
}
