package app.listener;

import app.sales.db.PaymentSettlement;

/**
 * Callbacks to transmit or to remove a single payment settlement.
 */
public interface OrderTransmitListener {
    void onTransmitItem(PaymentSettlement order);
    void onRemoveItem(PaymentSettlement order);
}
