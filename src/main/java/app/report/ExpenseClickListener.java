/*
 * Opens the account entry dialog for a new card transaction from the floating action menu. Each
 * click builds a Transaction with tipo "D" and codigoTipo "AV" and supplies the card screen's
 * account list. It registers a save callback that refreshes AccountLoader before reloading the
 * screen.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Transaction;
import app.dialogs.ContaLancamentoDialog;
import app.listener.DreamCallback;
import app.core.period.AccountLoader;

import java.util.List;

public class ExpenseClickListener implements View.OnClickListener {
    public final HomeCartoesActivity owner;
    public final Activity activity;
    public final FloatingActionMenu menu;

    public ExpenseClickListener(HomeCartoesActivity activity, Activity a, FloatingActionMenu menu) {
        this.owner = activity;
        this.activity = a;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        Transaction transaction = new Transaction();
        transaction.tipo = "D";
        transaction.codigoTipo = "AV";
        ContaLancamentoDialog dialog = new ContaLancamentoDialog(activity, transaction, new DreamCallback() {
            @Override
            public void onSaved(Transaction p1) {
                AccountLoader.refresh();
                owner.reload();
            }
        });
        List<Conta> accounts = owner.cardsModel.getContas();
        dialog.usingContaList = true;
        dialog.contaSelectView.setVisibility(View.VISIBLE);
        dialog.contas = accounts;
        // After setupViews, the receita radio is relabeled with the despesa string and the despesa
        // radio with the estorno2 string. On this screen the first choice therefore carries the
        // expense label.
        dialog.setupViews();
        dialog.receitaRadio.setText(owner.getString(R.string.despesa));
        dialog.despesaRadio.setText(owner.getString(R.string.estorno2));
        dialog.show();
        menu.close(true);
    }
}
