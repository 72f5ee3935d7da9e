/*
 * Takes a captured signature, saves it for the order through SaveNoteListener, and only then asks
 * whether to print the order, using the activity and order held by the flow callback.
 */
package app.report;

import app.listener.SignatureCallback;

public class SignatureInputCallback implements SignatureCallback {
    public final SignatureFlowCallback flowCallback;

    public SignatureInputCallback(SignatureFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public void onSignature(String signature) {
        new SaveNoteListener(null, flowCallback.activity, flowCallback.order).onSignature(signature);
        PedidoListFragment.PedidoShareHelper.perguntarImpressao(flowCallback.activity, flowCallback.order);
    }
}
