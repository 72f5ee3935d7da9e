package app.listener;

/**
 * Passed to ProdutoCursorAdapter for the hosting screen; nothing is called on it.
 */
public interface ProductListener {
}
