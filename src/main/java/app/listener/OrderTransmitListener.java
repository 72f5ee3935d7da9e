package app.listener;

import app.sales.db.PaymentSettlement;

/**
 * Callbacks to delete a single payment settlement or to show its receipt.
 */
public interface OrderTransmitListener {
    void onDeleteSettlement(PaymentSettlement settlement);
    void onShowReceipt(PaymentSettlement settlement);
}
