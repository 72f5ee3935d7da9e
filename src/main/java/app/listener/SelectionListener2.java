package app.listener;

/**
 * Passed to ProductPickerDialog; nothing is called on it.
 */
public interface SelectionListener2 {
}
