package app.listener;

/**
 * Receives the index chosen in a single-choice list.
 */
public interface GradeSelectCallback {
    void onSelect(int which);

    /** CurrencyChoiceDialog reports under this name. */
    default void onSelected(int which) {
        onSelect(which);
    }
}
