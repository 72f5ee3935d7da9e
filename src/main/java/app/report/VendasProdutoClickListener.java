/*
 * Click handler that moves the owning sales-by-product screen's period back to today, shows the
 * new label and refreshes the sales.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstVendasPorProdutoFragment;

public class VendasProdutoClickListener implements View.OnClickListener {
    public final HomeLstVendasPorProdutoFragment.PeriodNavListener holder;

    public VendasProdutoClickListener(HomeLstVendasPorProdutoFragment.PeriodNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The reset comes first so that both the label and the refresh use today's period.
        holder.owner.period.resetToToday();
        holder.owner.monthLabel.setText(holder.owner.period.formatLabel());
        holder.owner.refreshSales();
    }
}
