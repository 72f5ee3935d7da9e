/*
 * Acts on the option chosen for one entry. Option 0 opens the edit dialog, option 1 opens a
 * category picker preset to the entry's credit or debit type, and option 2 deletes the entry. The
 * edit and move paths hand the screen to their listeners. The delete path reloads the screen's
 * list through its own callback.
 */
package com.lannotro.vendas.drawer;

import android.content.DialogInterface;

import app.dialogs.CategoryPickerDialog;
import app.dialogs.TransactionDialog;
import app.listener.ErrorListener;
import app.report.CategoryMoveConfirmListener;
import app.report.RefreshOnChangeListener;
import app.sales.db.Transaction;

/**
 * Options of one entry in HomeLstLancSinteticoCategor ("Alterar", "Alterar categoria", "Excluir",
 * in that order): edit the entry, move it to another category of the same kind (income or
 * expense), or delete it. Each path reloads the screen's list when something changed.
 */
public class LancamentoDialogListener implements DialogInterface.OnClickListener {
	public final HomeLstLancSinteticoCategor screen;
	public final Transaction entry;

	public LancamentoDialogListener(HomeLstLancSinteticoCategor screen, Transaction entry) {
		this.screen = screen;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The options dialog closes before the next dialog opens, so the two are never shown
		// together.
		dialog.dismiss();
		switch (which) {
			case 0:
				new TransactionDialog(screen, entry, true, new RefreshOnChangeListener(screen)).show();
				break;
			case 1:
				CategoryPickerDialog picker = new CategoryPickerDialog(screen, "", new CategoryMoveConfirmListener(screen, screen, entry));
				// Credits preselect type "R" and all other entries type "D", so the picker starts
				// on the entry's own kind.
				picker.selectType(entry.isCredit() ? "R" : "D");
				picker.show();
				break;
			case 2:
				// The list reloads whenever excluirLancamento calls back through onError.
				HomeReceitasDespesasActivity.excluirLancamento(screen, entry, new ErrorListener() {
					@Override
					public void onError(Object object) {
						screen.loadLancamentos();
					}
				});
				break;
			// Any other index does nothing.
			default:
				break;
		}
	}
}
