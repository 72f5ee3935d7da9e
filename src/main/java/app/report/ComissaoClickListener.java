/*
 * Click handler that moves the owning commission screen's period back to today, shows the new
 * label and reloads the commissions.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstComissaoPorProduto;

public class ComissaoClickListener implements View.OnClickListener {
    public final HomeLstComissaoPorProduto.MonthClickListener holder;

    public ComissaoClickListener(HomeLstComissaoPorProduto.MonthClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The reset comes first so that both the label and the reload use today's period.
        holder.owner.periodNavigator.resetToToday();
        holder.owner.monthText.setText(holder.owner.periodNavigator.formatLabel());
        holder.owner.reloadCommissions();
    }
}
