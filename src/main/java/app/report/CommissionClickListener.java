package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstComisaoPorPagamentos;

public class CommissionClickListener implements View.OnClickListener {
    public final HomeLstComisaoPorPagamentos.MonthNavListener holder;

    public CommissionClickListener(HomeLstComisaoPorPagamentos.MonthNavListener adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View v) {
        // A tap on the month label goes back to the current month (the arrows step it), so the
        // label and the reloaded baixas both show it.
        holder.owner.period.resetToToday();
        holder.owner.monthLabel.setText(holder.owner.period.formatLabel());
        holder.owner.reloadBaixas();
    }
}
