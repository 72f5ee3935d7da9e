/*
 * Refreshes the accounts screen's balance whenever a transaction is saved, by calling that
 * activity's refresh method; the saved transaction itself is not read.
 */
package app.report;

import app.listener.DreamCallback;
import app.sales.db.Transaction;
import com.lannotro.vendas.drawer.HomeContasActivity;

public class ContasRefreshListener implements DreamCallback {
    public final HomeContasActivity activity;

    public ContasRefreshListener(HomeContasActivity homeContasActivity) {
        this.activity = homeContasActivity;
    }

    @Override
    public void onSaved(Transaction lancamento) {
        this.activity.refreshBalance();
    }

}
