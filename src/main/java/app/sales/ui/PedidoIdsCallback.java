/*
 * When payments are saved, shows a receipt dialog for the saved payment ids, hosted by the owning
 * fragment's activity.
 */
package app.sales.ui;

import app.dialogs.ReceiptDialog;
import app.listener.CallbackParcelas;

import java.util.List;

public class PedidoIdsCallback implements CallbackParcelas {

    public final CargasFragment owner;

    public PedidoIdsCallback(CargasFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPaymentsSaved(List<Long> ids) {
        new ReceiptDialog(owner.getActivity(), ids).showDialog();
    }
}
