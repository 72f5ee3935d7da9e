/*
 * Dismisses the warning and hands the title to TitleFormDialog.confirmZeroBalance, which continues
 * the save.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.sales.db.BillTitle;

/**
 * "Continue" on the balance-above-total warning of TitleFormDialog: goes on with the remaining
 * save steps (zero-balance check, duplicate check, save) for the title.
 */
public class ContinueListener implements DialogInterface.OnClickListener {

    public final TitleFormDialog owner;
    public final BillTitle titulo;

    public ContinueListener(TitleFormDialog owner, BillTitle titulo) {
        this.owner = owner;
        this.titulo = titulo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closed before confirmZeroBalance runs, so the warning is gone whatever that step shows
        // next.
        dialog.dismiss();
        owner.confirmZeroBalance(titulo);
    }
}
