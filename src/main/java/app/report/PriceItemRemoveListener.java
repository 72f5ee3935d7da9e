/*
 * When the dialog button is clicked, the chosen price table item is deleted from the database and
 * removed from the list adapter. which is not checked, so whichever button this listener is
 * attached to performs the delete.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;
import app.ui2.TabPrecoItemAdapter2;
import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;

public class PriceItemRemoveListener implements DialogInterface.OnClickListener {
	
	public final TabPrecoItemAdapter2 adapter;
	
	public final HomeLstTabPrecosItensActivity activity;
	
	public final PriceTableItem item;
	
	public PriceItemRemoveListener(final HomeLstTabPrecosItensActivity activity, final PriceTableItem item, final TabPrecoItemAdapter2 adapter) {
		this.activity = activity;
		this.item = item;
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final DatabaseHelper db = DatabaseHelper.getInstance(this.activity.getApplicationContext());
		// The database row is deleted before the adapter entry is removed, so the list changes
		// only after the delete call has returned.
		db.deleteTabelaPrecoItem(this.item);
		this.adapter.remove(this.item);
	}
}
