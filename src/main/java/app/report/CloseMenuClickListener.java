/*
 * Click handler that moves the owning activity's period back to today, then asks the navigation
 * listener to redraw its period display.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;

public class CloseMenuClickListener implements View.OnClickListener {
    public final HomeReceitasDespesasActivity.PeriodoNavListener owner;

    public CloseMenuClickListener(HomeReceitasDespesasActivity.PeriodoNavListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.periodo.resetToToday();
        owner.updatePeriodo();
    }
}
