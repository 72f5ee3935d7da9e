/*
 * Receives a Company2 through OrderSendListener and shows its trade display name on the
 * ReceivableDialog's client label, keeping the object itself in the label tag.
 */
package app.dialogs;

import app.listener.OrderSendListener;
import app.sales.db.CnpjResult;
import app.sales.db.Company2;

public class ItemRowBinder implements OrderSendListener {

    public final ReceivableDialog dialog;

    public ItemRowBinder(ReceivableDialog receivableDialog) {
        dialog = receivableDialog;
    }

    @Override
    public void onSendRequested(Company2 toSend, CnpjResult payload) {
        this.dialog.clientLabel.setTag(toSend);
        this.dialog.clientLabel.setText(toSend.displayNameTrade());
    }
}
