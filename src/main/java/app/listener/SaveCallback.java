package app.listener;

/**
 * Told when something was saved, so the host can refresh.
 */
public interface SaveCallback {
    void onSaved();
}
