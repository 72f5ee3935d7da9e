package app.listener;

/**
 * Receives a yes/no answer, for instance from a confirmation dialog.
 */
public interface BooleanCallback {
    void onResult(Boolean value);
}
