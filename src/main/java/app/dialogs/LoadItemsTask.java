/*
 * Background job that loads the settlements for the parent dialog's bill title. It attaches each
 * settlement's account and the title itself, then adds them to the adapter on the UI thread and
 * shows the empty label only when none were found.
 */
package app.dialogs;

import android.view.View;

import java.util.List;

import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;

public class LoadItemsTask implements Runnable {
	public final PaymentsDialog parent;

	public LoadItemsTask(PaymentsDialog parent) {

		this.parent = parent;
	}

	@Override
	public void run() {
		try {
			DatabaseHelper db = DatabaseHelper.getInstance(this.parent.activity);
			final List<PaymentSettlement> q = db.getBaixas(this.parent.callback.titleRowId);

			for (PaymentSettlement pg : q) {
				pg.account = db.getConta(pg.accountId);
				pg.titleRecord = this.parent.callback;
			}
			
			// Adapter and view changes are posted to the UI thread; this worker thread only does
			// the database reads.
			this.parent.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadItemsTask.this.parent.emptyView.setVisibility(q.size() == 0 ? View.VISIBLE : View.GONE);
					LoadItemsTask.this.parent.adapter.addAll(q);
				}
			});

		} catch (Exception err) {
			err.printStackTrace();
		}
	}
}
