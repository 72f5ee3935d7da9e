package app.report;

import app.sales.db.DatabaseHelper;
import app.listener.SignatureCallback;

public class SignatureInputCallback implements SignatureCallback {
    public final SignatureFlowCallback flowCallback;

    public SignatureInputCallback(SignatureFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public void onSignature(String signature) {
        DatabaseHelper db = DatabaseHelper.getInstance(flowCallback.activity);
        // The signature is saved on the order before the print prompt, so it is stored even if
        // printing is declined.
        db.updatePedidoAssinatura(flowCallback.order.orderId, signature);
        PedidoListFragment.PedidoShareHelper.perguntarImpressao(flowCallback.activity, flowCallback.order);
    }
}
