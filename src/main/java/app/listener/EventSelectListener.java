package app.listener;

import app.sales.ui.OrderState;
import java.util.Calendar;

/**
 * Receives the event picked for a day.
 */
public interface EventSelectListener {
    void onEventSelected(OrderState event, Calendar day);
}
