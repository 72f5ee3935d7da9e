package app.report;

import app.dialogs.ReceiptDialog;
import app.listener.CallbackParcelas;

import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity.AdapterActivityCallback;

import java.util.List;

public class ClientesSelectionListener implements CallbackParcelas {
    public final AdapterActivityCallback callback;

    public ClientesSelectionListener(AdapterActivityCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens a receipt dialog on the callback's activity for exactly the client ids that were selected.
     */
    @Override
    public void onPaymentsSaved(List<Long> clientesId) {
        new ReceiptDialog(this.callback.activity, clientesId).showDialog();
    }
}
