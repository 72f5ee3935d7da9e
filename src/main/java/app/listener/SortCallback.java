package app.listener;

/**
 * Told that the user confirmed a new sort order, so the host reloads its list.
 */
public interface SortCallback {
    void onSort();
}
