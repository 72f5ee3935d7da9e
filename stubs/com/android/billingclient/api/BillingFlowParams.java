/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

/** What to buy. */
public class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() { return new Builder(); }

    public SkuDetails getSkuDetails() { return skuDetails; }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails details) { p.skuDetails = details; return this; }

        public BillingFlowParams build() { return p; }
    }
}
