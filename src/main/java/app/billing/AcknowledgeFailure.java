/*
 * Reports a failed purchase acknowledgement: it sends a message built from the exception, tagged
 * "BillingClient", to f.e.b.b.h.l.a.b, then gives the owner's listener stateUnknown (code -1).
 */
package app.billing;

import app.purchase.PurchaseHelper;

public final class AcknowledgeFailure implements Runnable {

    public final AcknowledgeHandler owner;

    public final Exception exception;

    @Override
    public final void run() {
        String exc = String.valueOf(exception);
        // The extra 32 is the length of the fixed prefix, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(exc.length() + 32);
        sb.append("Error acknowledge purchase; ex: ");
        sb.append(exc);
        f.e.b.b.h.l.a.b("BillingClient", sb.toString());
        ((PurchaseHelper.AcknowledgeCallback) (owner.listener)).onAcknowledgeResult(BillingStates.stateUnknown);
    }


    public AcknowledgeFailure(AcknowledgeHandler instance,  Exception exception) {
        this.owner = instance;
        this.exception = exception;
    }
}
