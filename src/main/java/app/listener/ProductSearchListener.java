package app.listener;

import java.util.List;

import app.sales.db.OrderItem3;

/**
 * Passed to ProductSearchDialog by the order screen; receives the items picked in the dialog.
 */
public interface ProductSearchListener {
    void onActionConfirmed(List<OrderItem3> items);
}
