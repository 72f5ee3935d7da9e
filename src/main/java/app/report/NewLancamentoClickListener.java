/*
 * Opens a dialog for a new entry on the account currently shown. A Transaction is prefilled with
 * the current account id and the fixed codes R and AV. Once the dialog reports a save, the account
 * loader is refreshed and the activity restarts its loader. The floating menu is closed after the
 * dialog is shown.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import app.core.period.AccountLoader;
import app.dialogs.ContaLancamentoDialog;
import app.listener.DreamCallback;
import app.sales.db.Transaction;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;

public class NewLancamentoClickListener implements View.OnClickListener {

	public final HomeContasLancActivity2 activity;
	public final Activity activity1;
	public final FloatingActionMenu menu;

	public NewLancamentoClickListener(HomeContasLancActivity2 activity, Activity activity1,
			FloatingActionMenu menu) {
		this.activity = activity;
		this.activity1 = activity1;
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		Transaction lanc = new Transaction();
		lanc.contaId = activity.currentConta.id;
		lanc.tipo = "R";
		lanc.codigoTipo = "AV";
		ContaLancamentoDialog dialog = new ContaLancamentoDialog(activity1, lanc, new DreamCallback() {
            @Override
            public void onSaved(Transaction transaction) {
                AccountLoader.refresh();
                activity.restartLoader();
            }
        });
		dialog.setupViews();
		dialog.show();
		menu.close(true);
	}

}
