package app.listener;

import app.sales.db.PaymentCalculator;

/**
 * Receives the values worked out in the fine/interest calculator.
 */
public interface RecordCallback {
    void onRecord(PaymentCalculator data);
}
