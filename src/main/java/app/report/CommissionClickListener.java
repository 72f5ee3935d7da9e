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
        // The period is stepped first so the label and the reloaded baixas both reflect the new
        // position.
        holder.owner.period.resetToToday();
        holder.owner.monthLabel.setText(holder.owner.period.formatLabel());
        holder.owner.reloadBaixas();
    }
}
