/*
 * Opens the entry dialog for a new transaction on the account shown by the card expenses screen,
 * typed D with code AV, and relabels the dialog's two radio buttons as reversal and expense. When
 * the dialog saves, the screen refreshes its home data and reloads the account.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;
import com.lannotro.vendas.global.R;

import app.dialogs.ContaLancamentoDialog;
import app.listener.DreamCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;

import java.util.Map;

public class ReversalExpenseClickListener implements View.OnClickListener {
    public final HomeCartoesDespesasActivity activity;
    public final Activity hostActivity;
    public final FloatingActionMenu menu;

    public ReversalExpenseClickListener(HomeCartoesDespesasActivity activity, Activity activity2, FloatingActionMenu floatingActionMenu) {
        this.activity = activity;
        this.hostActivity = activity2;
        this.menu = floatingActionMenu;
    }

    @Override
    public void onClick(View view) {
        Transaction entry = new Transaction();
        // The entry is tied to the screen's current account before the dialog receives it, so a
        // saved transaction belongs to that account.
        entry.contaId = this.activity.conta.id;
        // the category map is read here but its value is not used
        Map<Long, BudgetCategory> categoriesById = Transaction.categoriesById;
        entry.tipo = "D";
        entry.codigoTipo = "AV";
        ContaLancamentoDialog contaLancamentoDialog = new ContaLancamentoDialog(this.hostActivity, entry, new DreamCallback() {
            @Override
            public final void onSaved(Transaction entry) {
                ReversalExpenseClickListener.this.activity.refreshHome();
                ReversalExpenseClickListener.this.activity.loadConta();
            }
        });
        // setupViews runs before the radios are relabeled and show comes last, so the dialog
        // appears with the new labels.
        contaLancamentoDialog.setupViews();
        String reversalLabel = this.activity.getString(R.string.estorno2);
        contaLancamentoDialog.receitaRadio.setText(reversalLabel);
        String expenseLabel = this.activity.getString(R.string.despesa);
        contaLancamentoDialog.despesaRadio.setText(expenseLabel);
        contaLancamentoDialog.show();
        this.menu.close(true);
    }
}
