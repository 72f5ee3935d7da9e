package app.listener;

/**
 * Held by DocumentAdapter for the hosting fragment; nothing is called on it.
 */
public interface FragmentListener {
}
