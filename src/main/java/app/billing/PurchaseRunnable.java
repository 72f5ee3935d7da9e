/*
 * Clears the formatter's pending count and token before setting the manager's state to stateError
 * (code -3).
 */
package app.billing;

public final class PurchaseRunnable implements Runnable {


    public final BillingManager manager;

    @Override
    public final void run() {
        manager.formatter.pendingCount = 0;
        manager.formatter.pendingToken = null;
        BillingManager.setState(manager, BillingStates.stateError);
    }

    public PurchaseRunnable(BillingManager manager) {
        this.manager = manager;
    }
}
