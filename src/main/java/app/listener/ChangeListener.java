package app.listener;

/**
 * Told that a value it observes has changed.
 */
public interface ChangeListener {
    void onChanged(Object value);
}
