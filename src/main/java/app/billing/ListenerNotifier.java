/*
 * Tells a listener a purchase failed: onPurchaseResult gets stateError (code -3) and null, and a
 * listener that is not a BillingCallback throws ClassCastException.
 */
package app.billing;

import app.purchase.BillingCallback;

public final class ListenerNotifier implements Runnable {

    public final  PurchaseListener listener;


    public ListenerNotifier(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        ((BillingCallback) (listener)).onPurchaseResult(BillingStates.stateError, null);
    }

}
