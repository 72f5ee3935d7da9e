package app.listener;

/**
 * Tells a client list whether inactive clients are shown.
 */
public interface InactiveFlagProvider {
    String getActiveFlag();
}
