/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

/** Billing callback. */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, java.util.List<PurchaseHistoryRecord> records);
}
