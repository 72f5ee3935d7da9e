/*
 * Dialog button handler that closes the dialog; the ReceivableDialog given to the constructor is
 * not stored.
 */
package app.dialogs;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(ReceivableDialog listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
