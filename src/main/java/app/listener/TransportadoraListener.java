package app.listener;

/**
 * Held by TransportadoraAdapter; nothing is called on it.
 */
public interface TransportadoraListener {
}
