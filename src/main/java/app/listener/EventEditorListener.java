package app.listener;

import app.sales.ui.OrderState;
import java.util.Calendar;

/**
 * Implemented by AgendaFragment (showEventEditor).
 */
public interface EventEditorListener {
    void showEventEditor(OrderState event, Calendar date);
}
