/*
 * Opens a DreamEntryDialog for the activity's account with a new transaction of type "R" and code
 * "SNO". The income option is checked and the expense option is disabled, so the direction cannot
 * change. After a save the activity tracks the screen and reloads the account asynchronously; the
 * floating menu is closed once the dialog is shown.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;

import app.dialogs.DreamEntryDialog;
import app.listener.DreamCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;

import java.util.Map;

public class SonhosLancClickListener implements View.OnClickListener {
	final public HomeSonhosLancActivity activity;
	final public Activity hostActivity;
	final public FloatingActionMenu menu;

	public SonhosLancClickListener(HomeSonhosLancActivity activity, Activity hostActivity, FloatingActionMenu menu) {
		super();
		this.activity = activity;
		this.hostActivity = hostActivity;
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		final Transaction tag = new Transaction();
		tag.contaId = activity.account.id;
		Map<Long, BudgetCategory> categoryMap = Transaction.categoriesById;
		tag.tipo = "R";
		tag.codigoTipo = "SNO";
		DreamEntryDialog dialog = new DreamEntryDialog(hostActivity, tag, new DreamCallback() {
			@Override
			public void onSaved(Transaction data) {
				activity.trackScreen();
				activity.loadAccountAsync();
			}
		});
		// Set before show, so the dialog opens already fixed to this option.
		dialog.incomeButton.setChecked(true);
		dialog.expenseButton.setEnabled(false);
		dialog.show();
		menu.close(true);
	}
}
