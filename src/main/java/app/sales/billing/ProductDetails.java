/*
 * Wraps one SkuDetails that BillingHelper received; BillingHelper.purchase passes its details
 * field back to the billing flow.
 */
package app.sales.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * One product offered by Google Play, as BillingHelper received it: its SKU and the store's
 * details (price, free trial period, ...).
 */
public class ProductDetails {
    public final SkuDetails details;

    public ProductDetails(SkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getSku();
    }
}
