/*
 * Confirmation handler for a removal dialog: whichever button fires it, it removes the given stock
 * movement from the adapter and then recomputes the fragment's totals for the shorter list.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.StockMovement2;
import app.ui2.EstoqueAdapter;
import com.lannotro.vendas.drawer.HomeESEstoqueFragment;

public class RemoveItemListener2 implements DialogInterface.OnClickListener {
	public final EstoqueAdapter list;

	public final StockMovement2 item;

	public final HomeESEstoqueFragment fragment;

	public RemoveItemListener2(HomeESEstoqueFragment fragment, EstoqueAdapter list, StockMovement2 item) {
		this.fragment = fragment;
		this.list = list;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		list.remove(item);
		fragment.updateTotals();
	}
}
