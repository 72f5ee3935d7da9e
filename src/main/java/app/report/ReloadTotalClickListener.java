/*
 * When tapped, resets the card-expenses screen to today's period, refreshes the month label from
 * it and then calls loadConta.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;

public class ReloadTotalClickListener implements View.OnClickListener {

    public final HomeCartoesDespesasActivity.MesNavListener holder;

    public ReloadTotalClickListener(HomeCartoesDespesasActivity.MesNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        this.holder.activity.period.resetToToday();
        this.holder.activity.txtMes.setText(this.holder.activity.period.formatLabel());
        this.holder.activity.loadConta();
    }
}
