/*
 * Background job that refills the installments dialog's list. It queries the database with the
 * dialog's installments payment count, then replaces the adapter contents on the UI thread.
 */
package app.dialogs;

import app.sales.db.DatabaseHelper;

import java.util.List;

public class ListLoader implements Runnable {
	public final InstallmentsDialog owner;
	
    public ListLoader(InstallmentsDialog installmentsDialog) {
		this.owner = installmentsDialog;
	}

	public void run() {
        try {
            final List items = DatabaseHelper.getInstance(this.owner.activity).listTitulosByFixo(this.owner.installments.paymentCount);
            // The adapter is changed only on the UI thread; items is final so the inner runnable
            // can capture it.
            this.owner.activity.runOnUiThread(new Runnable() {
            	public void run() {
            		ListLoader.this.owner.adapter.clear();
            		ListLoader.this.owner.adapter.addAll(items);
            	}
            });
        }
        catch (Exception e) {
            // Failures are only logged, and the adapter keeps its previous rows.
            e.printStackTrace();
        }
    }
}
