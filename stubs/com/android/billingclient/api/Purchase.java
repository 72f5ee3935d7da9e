/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from its JSON. */
public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getOrderId() { return json.optString("orderId"); }

    public String getPackageName() { return json.optString("packageName"); }

    public String getSku() { return json.optString("productId"); }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }

    public String getPurchaseToken() { return json.optString("token", json.optString("purchaseToken")); }

    /** 1 = purchased, 2 = pending, 0 = unspecified (json purchaseState 4 means pending). */
    public int getPurchaseState() {
        // A JSON without purchaseState (read as 1), or any value but 0 and 4, gives
        // UNSPECIFIED_STATE in this stub, while Play Billing reports PURCHASED for every value but
        // 4.
        switch (json.optInt("purchaseState", 1)) {
            case 0: return PurchaseState.PURCHASED;
            case 4: return PurchaseState.PENDING;
            default: return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged", true); }

    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }

    /** Result of queryPurchases. */
    public static class PurchasesResult {
        private final BillingResult result;
        private final java.util.List<Purchase> purchases;

        public PurchasesResult(BillingResult result, java.util.List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() { return result.getResponseCode(); }

        public BillingResult getBillingResult() { return result; }

        public java.util.List<Purchase> getPurchasesList() { return purchases; }
    }
}
