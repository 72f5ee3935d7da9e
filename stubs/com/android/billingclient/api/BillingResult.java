/* Stand-in for Google Play Billing (a host that cannot be reached here): written from the app's callers; it always answers unpaid, and only a test's own call to BillingClient.setPurchasesForTest may set a purchase. */
package com.android.billingclient.api;

/** Response code and message of a billing call. */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }
}
