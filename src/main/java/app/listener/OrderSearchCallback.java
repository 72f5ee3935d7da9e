package app.listener;

import app.sales.db.Order2;

/**
 * Receives an order picked from the sales monitor.
 */
public interface OrderSearchCallback {
    void onOrderSelected(Order2 order);
}
