/*
 * Resets the fragment's month navigator to today, rewrites the month label from it and reloads the
 * products; the reset must come first because the label and the reload both read the navigator.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstProdutosVendidosFragment;

public class ProdutosRefreshClickListener implements View.OnClickListener {
	final public HomeLstProdutosVendidosFragment.MonthClickListener holder;

	public ProdutosRefreshClickListener(HomeLstProdutosVendidosFragment.MonthClickListener holder) {
		super();
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {

		holder.fragment.monthNavigator.resetToToday();
		holder.fragment.monthText.setText(holder.fragment.monthNavigator.formatLabel());
		holder.fragment.reloadProducts();
	}
}
