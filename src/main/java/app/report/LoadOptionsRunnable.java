/*
 * Loads a send list's options on a background thread, fills in its price table and items from the
 * database, and then binds the result on the UI thread.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeListasEnvioOpcoesActivity;

import app.sales.db.DatabaseHelper;

public class LoadOptionsRunnable implements Runnable {
	public final HomeListasEnvioOpcoesActivity activity;

	public LoadOptionsRunnable(HomeListasEnvioOpcoesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
			{
				// The record is fetched by activity.idle; the price table and item lookups below
				// are keyed from it, so it must come first.
				activity.sendOptions = db.getListaEnvio(activity.idle);
			}
			{
				activity.sendOptions.priceTable = db.getTabPreco(activity.sendOptions.priceTableId);
				activity.sendOptions.items = db.getListaEnvioItens(activity.sendOptions.id);
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checks for null again on the UI thread before binding; if loading throws,
					// the exception is printed and nothing is posted.
					if (activity.sendOptions != null) {
						activity.bindOptions(activity.sendOptions);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
