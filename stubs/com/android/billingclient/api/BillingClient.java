/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once; owns nothing and sells nothing: purchase queries return the purchases a test
 * set with setPurchasesForTest (none otherwise), product queries return nothing, and a purchase
 * flow ends as cancelled by the user.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static List<Purchase> testPurchases = Collections.emptyList();

    /** Only tests call this: the purchases the client will report. */
    public static synchronized void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases = purchases != null ? new ArrayList<>(purchases) : Collections.<Purchase>emptyList();
    }

    private static synchronized List<Purchase> purchases() { return new ArrayList<>(testPurchases); }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    BillingClient(Context context, PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

    public boolean isReady() { return ready; }

    public void startConnection(final BillingClientStateListener l) {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() { l.onBillingSetupFinished(ok()); }
        });
    }

    public void endConnection() { ready = false; }

    /**
     * skuType is ignored: INAPP and SUBS both get every test purchase, whereas Play Billing lists
     * only purchases of the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        return new Purchase.PurchasesResult(ok(), purchases());
    }

    /**
     * Unlike Play Billing, which answers SERVICE_DISCONNECTED when not connected, this answers OK
     * with the test purchases even before startConnection.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener l) {
        final List<Purchase> list = purchases();
        main.post(new Runnable() {
            @Override
            public void run() { l.onQueryPurchasesResponse(ok(), list); }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener l) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase p : purchases()) {
            try {
                records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
            } catch (org.json.JSONException ignored) {
                // a test purchase with broken JSON is left out of the history
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() { l.onPurchaseHistoryResponse(ok(), records); }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        main.post(new Runnable() {
            @Override
            public void run() { l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Nothing is sold here"), new ArrayList<SkuDetails>()); }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED, "Purchases are not available");
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() { listener.onPurchasesUpdated(cancelled, null); }
            });
        }
        return cancelled;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        boolean known = false;
        for (Purchase p : purchases()) known |= p.getPurchaseToken().equals(params.getPurchaseToken());
        final BillingResult r = known ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase");
        main.post(new Runnable() {
            @Override
            public void run() { l.onAcknowledgePurchaseResponse(r); }
        });
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }

        public Builder enablePendingPurchases() { return this; }

        /**
         * build checks nothing in this stub; Play Billing's build throws IllegalArgumentException
         * when no listener was set or pending purchases were not enabled.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }
}
