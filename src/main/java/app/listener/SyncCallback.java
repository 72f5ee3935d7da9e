package app.listener;

import app.sales.db.Product;

/**
 * Lifecycle callbacks for transmitting one order, plus a getter for status text.
 */
public interface SyncCallback {

    void onTransmitStarted(Product order);

    String getStatusText();

    void onTransmitSucceeded(Product order);

    void onTransmitFailed(Product order);

    void onTransmitCancelled(Product order);
}
