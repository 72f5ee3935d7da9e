/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Which products to describe. */
public class SkuDetailsParams {
    private String skuType;
    private List<String> skus = new ArrayList<>();

    public static Builder newBuilder() { return new Builder(); }

    public String getSkuType() { return skuType; }

    public List<String> getSkusList() { return skus; }

    public static class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) { p.skus = new ArrayList<>(skus); return this; }

        public Builder setType(String type) { p.skuType = type; return this; }

        /**
         * build checks nothing here; Play Billing throws when the SKU type or list is unset.
         */
        public SkuDetailsParams build() { return p; }
    }
}
