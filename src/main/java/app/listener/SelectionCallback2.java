package app.listener;

import java.util.Map;

/**
 * Receives the records checked in SaleSearchDialog, keyed by id.
 */
public interface SelectionCallback2<T> {
    void onSelection(Map<Long, T> selected);
}
