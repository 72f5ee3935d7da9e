/*
 * Opens a ContaLancamentoDialog preset for the current account with type "R" and code "AV",
 * relabels its two radio buttons, and after a save refreshes the home data and reloads the
 * account.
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

public class ReversalClickListener implements View.OnClickListener {
	final public HomeCartoesDespesasActivity activity;
	final public Activity hostActivity;
	final public FloatingActionMenu menu;

	public ReversalClickListener(HomeCartoesDespesasActivity activity, Activity hostActivity, FloatingActionMenu menu) {
		super();
		this.activity = activity;
		this.hostActivity = hostActivity;
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {

		final Transaction tag = new Transaction();
		tag.contaId = activity.conta.id;
		Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
		tag.tipo = "R";
		tag.codigoTipo = "AV";
		// The dialog is hosted by hostActivity, while the card activity supplies the account, the
		// strings and the refresh calls.
		ContaLancamentoDialog dialog = new ContaLancamentoDialog(hostActivity, tag, new DreamCallback() {

			@Override
			public void onSaved(Transaction data) {

				activity.refreshHome();
				activity.loadConta();

			}
		});

		// Views are set up before the radio labels are changed, and the dialog is shown last, so
		// it opens with these labels.
		dialog.setupViews();
		dialog.receitaRadio.setText(activity.getString(R.string.estorno2));
		dialog.despesaRadio.setText(activity.getString(R.string.despesa));
		dialog.show();
		menu.close(true);
	}
}
