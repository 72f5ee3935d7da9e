package app.listener;

/**
 * Receives the item picked in TitlesDialog (null when none).
 */
public interface SelectionListener {
    void onSelected(Object item);
}
