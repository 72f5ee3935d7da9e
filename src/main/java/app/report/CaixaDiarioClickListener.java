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

        HomeCaixaDiarioActivity ctx2 = holder.activity;

        // monthNavigator is updated before refreshPeriod, so the refresh reads its new state.
        ctx2.monthNavigator.resetToToday();

        holder.refreshPeriod();
    }
}
