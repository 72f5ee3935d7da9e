/*
 * Opens the goal entry dialog for a new expense and refreshes the goal screen once an entry is
 * saved. Each click builds a fresh Transaction tied to the account the activity currently holds,
 * then shows the dialog, then closes the floating menu.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import app.dialogs.DreamEntryDialog;
import app.listener.DreamCallback;
import app.sales.db.Transaction;

/**
 * "Incluir despesa" button of HomeSonhosLancActivity: the expense counterpart of
 * app.report.SonhosLancClickListener. It opens the entry dialog for the current goal account with
 * expense preselected and income disabled, and reloads the account when an entry is saved.
 */
public class NovoLancamentoClickListener implements View.OnClickListener {
	public final HomeSonhosLancActivity activity;
	public final Activity hostActivity;
	public final FloatingActionMenu menu;

	public NovoLancamentoClickListener(HomeSonhosLancActivity activity, Activity hostActivity, FloatingActionMenu menu) {
		this.activity = activity;
		this.hostActivity = hostActivity;
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		// The tag starts with tipo "D" and codigoTipo "SNO" on the loaded account, so
		// activity.account must be set before the button can be used.
		final Transaction tag = new Transaction();
		tag.contaId = activity.account.id;
		tag.tipo = "D";
		tag.codigoTipo = "SNO";
		DreamEntryDialog dialog = new DreamEntryDialog(hostActivity, tag, new DreamCallback() {
			@Override
			public void onSaved(Transaction data) {
				// After a save the screen is tracked again and the account is reloaded, so the new
				// entry appears in the list.
				activity.trackScreen();
				activity.loadAccountAsync();
			}
		});
		// Expense is checked and income is disabled, so this entry cannot be switched to income.
		dialog.expenseButton.setChecked(true);
		dialog.incomeButton.setEnabled(false);
		dialog.show();
		// The menu closes with animation once the dialog is up.
		menu.close(true);
	}
}
