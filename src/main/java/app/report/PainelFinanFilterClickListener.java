/*
 * Opens an account entry dialog from the financial panel's floating menu: a new Transaction with
 * code AV, the panel's account list for selection and type D preselected. Saving notifies the
 * cards manager's observers, and the menu closes right after the dialog is shown.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;
import app.dialogs.ContaLancamentoDialog;
import app.listener.DreamCallback;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.PainelFinanActivity;

import java.util.List;
import java.util.Map;

public class PainelFinanFilterClickListener implements View.OnClickListener {
    public final PainelFinanActivity painel;
    public final Activity activity;
    public final FloatingActionMenu menu;

    public PainelFinanFilterClickListener(PainelFinanActivity painel, Activity activity, FloatingActionMenu menu) {
        this.painel = painel;
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        Transaction lancAccount = new Transaction();
        Map<Long, BudgetCategory> categoriesById = Transaction.categoriesById;
        lancAccount.codigoTipo = "AV";
        ContaLancamentoDialog dialog = new ContaLancamentoDialog(activity, lancAccount, new DreamCallback() {
            @Override
            public void onSaved(Transaction transaction) {
                painel.cardsManager.notifier.notifyObservers();
            }
        });
        List<Conta> contas = painel.financeCards.getContas();
        // The account list is wired in after construction, so these fields are all set before
        // show.
        dialog.usingContaList = true;
        dialog.contaSelectView.setVisibility(View.VISIBLE);
        dialog.contas = contas;
        dialog.selectTipo("D");
        dialog.show();
        menu.close(true);
    }
}
