package app.listener;

import app.sales.ui.OrderState;

/**
 * Told when an agenda event was saved or removed.
 */
public interface EventSaveListener {
    void onEventSaved(OrderState event);

    /** Removing an event refreshes the host the same way as saving one. */
    default void onEventRemoved(OrderState event) {
        onEventSaved(event);
    }
}
