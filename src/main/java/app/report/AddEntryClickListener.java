/*
 * Opens the account entry dialog for a new transaction when the floating action menu item is
 * clicked. Each click builds a fresh Transaction with codigoTipo "AV" and gives the dialog the
 * account list from the fragment's helper. It registers a save callback that notifies the fragment
 * panel's observers, preselects type "D", shows the dialog and closes the menu.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.sales.db.Transaction;
import app.dialogs.ContaLancamentoDialog;
import app.listener.DreamCallback;

import java.util.List;

public class AddEntryClickListener implements View.OnClickListener {
    public final FinanFragment owner;
    public final Activity activity;
    public final FloatingActionMenu menu;

    public AddEntryClickListener(FinanFragment fragment, Activity activity, FloatingActionMenu menu) {
        this.owner = fragment;
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        Transaction transaction = new Transaction();
        transaction.codigoTipo = "AV";
        ContaLancamentoDialog dialog = new ContaLancamentoDialog(activity, transaction, new DreamCallback() {
            @Override
            public void onSaved(Transaction p1) {
                owner.panel.notifier.notifyObservers();
            }
        });
        dialog.dialog.setTitle(activity.getString(R.string.incluir));
        List<Conta> accounts = owner.helper.getContas();
        dialog.usingContaList = true;
        dialog.contaSelectView.setVisibility(View.VISIBLE);
        dialog.contas = accounts;
        // Type "D" is selected after the account list is in place and before show, so the dialog
        // opens with that type already chosen.
        dialog.selectTipo("D");
        dialog.show();
        menu.close(true);
    }
}
