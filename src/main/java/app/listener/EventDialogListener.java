package app.listener;

import app.sales.ui.OrderState;
import java.util.Calendar;

/**
 * Implemented by CalendarEventCallback (openEventDialog).
 */
public interface EventDialogListener {
    void openEventDialog(OrderState event, Calendar date);
}
