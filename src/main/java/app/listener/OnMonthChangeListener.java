package app.listener;

/**
 * Set on CalendarView through setOnChangeMonth; AgendaFragment implements it.
 */
public interface OnMonthChangeListener {
}
