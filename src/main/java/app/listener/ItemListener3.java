package app.listener;

import app.sales.db.OrderItem2;
import app.sales.db.SalesOrder;

/**
 * Receives the document and the item confirmed in DoctoItemDialog.
 */
public interface ItemListener3 {
    void onConfirm(SalesOrder order, OrderItem2 item);
}
