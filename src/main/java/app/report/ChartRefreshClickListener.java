package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeVendasMesGraficoActivity;

public class ChartRefreshClickListener implements View.OnClickListener {

    public final HomeVendasMesGraficoActivity.MesNavigationListener owner;

    public ChartRefreshClickListener(HomeVendasMesGraficoActivity.MesNavigationListener owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // A tap on the month label goes back to the current period; the arrows step it.
        owner.activity.periodo.resetToToday();
        owner.refreshPeriod();
    }
}
