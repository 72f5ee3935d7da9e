/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

/** The purchase token to acknowledge. */
public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public String getPurchaseToken() { return purchaseToken; }

    public static class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }

        /**
         * build accepts a missing token here; Play Billing's build throws IllegalArgumentException
         * instead.
         */
        public AcknowledgePurchaseParams build() { return p; }
    }
}
