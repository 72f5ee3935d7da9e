/*
 * Callback run after a yes/no prompt, whose answer it does not read. It walks the activity's
 * adapter and deletes the financial entry of each item whose hasValue flag is false. It then
 * restarts the activity's loader and refreshes account balances.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.drawer.HomeContasLancActivity2;

import app.core.period.AccountLoader;
import app.listener.BooleanCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.ui2.SelectedItem;

/**
 *  Classe ouvinte responsavel pela remocao dos lancamentos
 */
public class ContasLancCallback implements BooleanCallback {
    public final Activity context;
    public final HomeContasLancActivity2 activity;

    public ContasLancCallback(HomeContasLancActivity2 activity, Activity context) {

        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResult(Boolean value) {

        // Remove os lancamentos
        for (int i = 0; i < activity.adapter.getCount(); i++) {

            final DatabaseHelper db = DatabaseHelper.getInstance(context);
            final SelectedItem entry = activity.adapter.getItemAt(i);

            if (entry != null) {

                // Only items with hasValue false are deleted; the others stay.
                if (!entry.hasValue) {
                    Transaction lancamento = entry.item;
                    db.deleteFinancialEntry(lancamento);
                }
            }
        }

        // Recarrega a lista e atualiza os saldos
        activity.restartLoader();
        // Balances are refreshed once, after every deletion and after the loader restart.
        AccountLoader.refresh();
    }
}
