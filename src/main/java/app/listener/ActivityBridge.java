package app.listener;

/**
 * Handed by DoctoActivity to DocumentProductDialog; the dialog keeps it and calls nothing on it.
 */
public interface ActivityBridge {
}
