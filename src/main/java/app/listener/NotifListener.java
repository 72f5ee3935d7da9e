package app.listener;

import app.sales.db.SalesFilter;

/**
 * Row actions of the notices list.
 */
public interface NotifListener {
    void onMarkRead(SalesFilter item);

    void onDelete(SalesFilter item);
}
