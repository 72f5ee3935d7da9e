package app.listener;

/**
 * Edit and delete actions raised by the rows of a category-like list. Each host handles the
 * actions it offers.
 */
public interface CategoryActions {
    default void onEdit(Object item) {
    }

    default void onDelete(Object item) {
    }
}
