/*
 * Appends a stock movement to the fragment's order items on whatever thread runs it, then posts
 * the adapter insertion and the totals refresh to the UI thread, since both touch the screen's
 * views.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeESEstoqueFragment;

import app.sales.db.StockMovement2;

public class AddItemRunnable implements Runnable {
	public final HomeESEstoqueFragment fragment;

	public final StockMovement2 item;

	public AddItemRunnable(HomeESEstoqueFragment fragment, StockMovement2 x) {
		super();
		this.fragment = fragment;
		this.item = x;
	}

	@Override
	public void run() {

		fragment.pedido.items.add(item);
		fragment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.itemAdapter.add(item);
				fragment.updateTotals();
			}
		});
	}
}
