/*
 * Pairs a Context with a PurchaseStore built from this session and a BillingConfig; context is set
 * first, so the store's constructor can read it.
 */
package app.billing;

import android.content.Context;

public final class BillingSession {

    public final PurchaseStore handler;
    public final Context context;

    public BillingSession(Context context, BillingConfig builder) {
        this.context=context;
        handler=new PurchaseStore(this, builder);
    }

}
