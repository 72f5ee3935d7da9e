/*
 * Opens an EmailInfoDialog prefilled with the activity's listConfig subject and body, and routes
 * its save through SubjectDialogCallback, which writes both back and saves the list.
 */
package com.lannotro.vendas.drawer;

import android.app.Dialog;
import android.view.View;

import app.dialogs.EmailInfoDialog;

public class SubjectDialogListener implements View.OnClickListener {

    public final HomeListasEnvioConfigActivity activity;

    public SubjectDialogListener(HomeListasEnvioConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EmailInfoDialog dialog = new EmailInfoDialog(activity,
                activity.listConfig.subject, 100,
                activity.listConfig.body, 200,
                new SubjectDialogCallback(this));
        dialog.dialog.show();
        // The buttons are rewired only after show(), once the dialog has created them, to its
        // save, cancel and clear listeners.
        dialog.dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(dialog.saveClickListener);
        dialog.dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(dialog.cancelClickListener);
        dialog.dialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(dialog.clearClickListener);
    }


}
