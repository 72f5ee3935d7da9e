package app.listener;

import app.sales.db.SalesRecord;

/**
 * Callback fired when an order's email data changes.
 */
public interface OrderEmailListener {
    void onEmailChanged(SalesRecord record);
}
