/*
 * Stores the sort option chosen in a dialog, applies it to the order list fragment and reloads the
 * list.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.Prefs;

public class SortOrderClickListener implements DialogInterface.OnClickListener {
	
	public final PedidoListFragment parent;
	
	public SortOrderClickListener(final PedidoListFragment parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The clicked index is saved under ordenacao_vendas so it persists, then set on the
		// fragment before the reload.
		Prefs.putInt("ordenacao_vendas", which);
		this.parent.ordenacao = which;
		this.parent.reloadList();
		dialog.dismiss();
	}
}
