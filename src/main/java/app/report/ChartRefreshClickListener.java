package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeVendasMesGraficoActivity;

public class ChartRefreshClickListener implements View.OnClickListener {

    public final HomeVendasMesGraficoActivity.MesNavigationListener owner;

    public ChartRefreshClickListener(HomeVendasMesGraficoActivity.MesNavigationListener owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // The period is advanced before the refresh so the chart redraws for the new period.
        owner.activity.periodo.resetToToday();
        owner.refreshPeriod();
    }
}
