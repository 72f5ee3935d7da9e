/*
 * Floating-menu click handler that opens a ContaLancamentoDialog for a new entry in the activity's
 * current account. Once the dialog reports a save, the shared account data is refreshed and the
 * activity restarts its loader to show it.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;

import java.util.Map;

import app.core.period.AccountLoader;
import app.dialogs.ContaLancamentoDialog;
import app.listener.DreamCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;

public class NewLancamentoClickListener2 implements View.OnClickListener {
    public final Activity context;
    public final HomeContasLancActivity2 activity;
    public final FloatingActionMenu menu;

    public NewLancamentoClickListener2(HomeContasLancActivity2 activity, Activity activity1, FloatingActionMenu fam) {
        this.activity = activity;
        this.context = activity1;
        this.menu = fam;
    }

    @Override
    public void onClick(View v) {
        Transaction conta = new Transaction();

        conta.contaId = this.activity.currentConta.id;
        Map<Long, BudgetCategory> categories = Transaction.categoriesById;
        // New entries start with tipo D and codigoTipo AV, so the dialog receives an object with
        // these defaults already set.
        conta.tipo = "D";
        conta.codigoTipo = "AV";


        ContaLancamentoDialog dialog = new ContaLancamentoDialog(this.context, conta, new DreamCallback() {
            @Override
            public void onSaved(Transaction conta) {
                AccountLoader.refresh();
                activity.restartLoader();
            }
        });

        // Views are set up before show, and the menu closes with animation once the dialog is
        // open.
        dialog.setupViews();
        dialog.show();
        menu.close(true);
        return;
    }
}
