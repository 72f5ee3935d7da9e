/*
 * After a transaction is saved, clears the AccountLoader cache and then reloads the screen's
 * entries, so the reload reads fresh data and not cached data.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstLancSinteticoCategor;

import app.core.period.AccountLoader;
import app.listener.DreamCallback;
import app.sales.db.Transaction;

public class RefreshOnChangeListener implements DreamCallback {
	final public HomeLstLancSinteticoCategor screen;

	public RefreshOnChangeListener(HomeLstLancSinteticoCategor fragment) {
		super();
		this.screen = fragment;
	}

	@Override
	public void onSaved(Transaction data) {
		AccountLoader.clearCache();
		screen.loadLancamentos();

	}
}
