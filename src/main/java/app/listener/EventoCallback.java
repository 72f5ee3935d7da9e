package app.listener;

/**
 * Handed to EventoListAdapter by EventPickerDialog; the adapter calls nothing on it.
 */
public interface EventoCallback {
}
