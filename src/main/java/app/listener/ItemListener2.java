package app.listener;

/**
 * Held by CategoryAdapter for CategoryMultiDialog; nothing is called on it.
 */
public interface ItemListener2 {
}
