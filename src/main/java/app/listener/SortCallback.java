package app.listener;

/**
 * Told that the user confirmed a new sort order, so the host reloads its list.
 */
public interface SortCallback {
    void onSort();

    /** Other names the sort dialogs use for the same notice. */
    default void onSorted() {
        onSort();
    }

    default void onSortConfirmed() {
        onSort();
    }

    default void onConfirm() {
        onSort();
    }
}
