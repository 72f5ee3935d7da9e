package app.report;

import app.dialogs.ReceiptDialog;
import app.listener.CallbackParcelas;

import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity.AdapterActivityCallback;

import java.util.List;

public class ClientesSelectionListener implements CallbackParcelas {
    public final AdapterActivityCallback this$0;

    public ClientesSelectionListener(AdapterActivityCallback chartActivity) {
        this.this$0 = chartActivity;
    }

    /**
     * Opens a receipt dialog on this$0's activity for exactly the client ids that were selected.
     */
    @Override
    public void onPaymentsSaved(List<Long> clientesId) {
        new ReceiptDialog(this.this$0.activity, clientesId).showDialog();
    }
}
