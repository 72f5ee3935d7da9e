/*
 * Dialog button handler that just dismisses the dialog. The SaleForm argument is ignored.
 */
package app.dialogs;

import android.content.DialogInterface;

public class DismissClickListener3 implements DialogInterface.OnClickListener {
    public DismissClickListener3(SaleForm editDialogForm) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
