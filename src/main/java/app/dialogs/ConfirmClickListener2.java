/*
 * Dialog button handler that passes its stored BillTitle to the owning ReceivableDialog's
 * confirmZeroSaldo, whichever button index is reported.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.sales.db.BillTitle;

public class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final ReceivableDialog parent;
    public final BillTitle item;

    public ConfirmClickListener2(ReceivableDialog parent, BillTitle item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.confirmZeroSaldo(item);
    }

}
