/*
 * Holds a purchase token in a final field, stored as given with no check, so null is kept.
 */
package app.billing;

public class BillingToken {
    public final String value;

    public BillingToken(String purchaseToken) {
        value=purchaseToken;
    }
}
