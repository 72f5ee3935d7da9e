/*
 * Receives the ids of saved payments and shows a receipt dialog for them, using the activity of
 * the click listener that opened the list.
 */
package app.dialogs;

import app.listener.CallbackParcelas;

import java.util.List;

public class InstallmentSelectListener implements CallbackParcelas {

    public final InstallmentClickListener owner;

    public InstallmentSelectListener(InstallmentClickListener installmentClickListener) {
        owner = installmentClickListener;
    }

    @Override
    public void onPaymentsSaved(List<Long> selectedIds) {
        final ReceiptDialog receiptDialog = new ReceiptDialog(owner.activity, selectedIds);
        receiptDialog.showDialog();
    }
}
