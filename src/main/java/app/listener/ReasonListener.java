package app.listener;

/**
 * Passed to MotivoAdapter by ReasonDialog; nothing is called on it.
 */
public interface ReasonListener {
}
