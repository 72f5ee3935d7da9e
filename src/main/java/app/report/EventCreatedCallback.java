/*
 * Implements EventSaveListener so that, when an event is saved, it calls
 * CommonUtils.rescheduleAllReminders with the owning click listener's activity; the OrderState
 * passed in is not read.
 */
package app.report;

import app.listener.EventSaveListener;
import app.sales.ui.OrderState;
import app.common.CommonUtils;

public class EventCreatedCallback implements EventSaveListener {
    public final EventAddClickListener owner;

    public EventCreatedCallback(EventAddClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onEventSaved(OrderState state) {
        CommonUtils.rescheduleAllReminders(owner.activity);
    }
}
