/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product on sale, read from its JSON. */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSku() { return json.optString("productId"); }

    public String getType() { return json.optString("type"); }

    public String getPrice() { return json.optString("price"); }

    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }

    public String getTitle() { return json.optString("title"); }

    public String getDescription() { return json.optString("description"); }

    public String getSubscriptionPeriod() { return json.optString("subscriptionPeriod"); }

    /** ISO-8601 period of the free trial (e.g. "P7D"); empty when the product has none. */
    public String getFreeTrialPeriod() { return json.optString("freeTrialPeriod"); }
}
