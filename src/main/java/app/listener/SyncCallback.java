package app.listener;

import app.sales.db.Product;

/**
 * Row buttons of the product list (ProdutoCursorAdapter): photos go to onTransmitStarted, edit to
 * onTransmitSucceeded, options to onTransmitFailed and the barcode reader to onTransmitCancelled;
 * getStatusText gives the search text the rows highlight.
 */
public interface SyncCallback {

    void onTransmitStarted(Product product);

    String getStatusText();

    void onTransmitSucceeded(Product product);

    void onTransmitFailed(Product product);

    void onTransmitCancelled(Product product);
}
