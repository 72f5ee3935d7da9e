package app.listener;

import app.sales.db.EventStatus;

/**
 * Row action of the event status list.
 */
public interface StatusListener {
    void onDelete(EventStatus status);
}
