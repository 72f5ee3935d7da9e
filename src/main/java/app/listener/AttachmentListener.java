/*
 * Callback interface that hands over an OrderItem3 once its attachment is ready.
 */
package app.listener;

import app.sales.db.OrderItem3;

public interface AttachmentListener {
    void onAttachmentReady(OrderItem3 item);
}
