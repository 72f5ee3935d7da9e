package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstVendasPorProdutoFragment;

public class VendasProdutoClickListener implements View.OnClickListener {
    public final HomeLstVendasPorProdutoFragment.MonthNavListener holder;

    public VendasProdutoClickListener(HomeLstVendasPorProdutoFragment.MonthNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The period changes first, so the label and the reloaded data both use the new period.
        holder.owner.periodNavigator.changePeriod();
        holder.owner.monthText.setText(holder.owner.periodNavigator.getPeriodText());
        holder.owner.reloadData();
    }
}
