package app.listener;

/**
 * Passed to ProductSearchDialog by the order screen; nothing is called on it.
 */
public interface ProductSearchListener {
}
