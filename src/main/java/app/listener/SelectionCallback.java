package app.listener;

import java.util.Map;

/**
 * Receives the records checked in a multiple-selection dialog, keyed by id.
 */
public interface SelectionCallback<T> {
    void onConfirm(Map<Long, T> selected);
}
