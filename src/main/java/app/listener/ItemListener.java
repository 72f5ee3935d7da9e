package app.listener;

/**
 * Held by EntradaNfeAdapter for HomeEntradaNFeFragment; nothing is called on it.
 */
public interface ItemListener {
}
