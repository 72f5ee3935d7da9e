package app.listener;

/**
 * Receives the index chosen in a single-choice list.
 */
public interface GradeSelectCallback {
    void onSelect(int which);
}
