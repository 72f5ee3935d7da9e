/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A past purchase, read from its JSON. */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final JSONObject json;

    /**
     * The signature is dropped, so this stub has no getSignature, unlike Play Billing.
     */
    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSku() { return json.optString("productId"); }

    public String getPurchaseToken() { return json.optString("token", json.optString("purchaseToken")); }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
}
