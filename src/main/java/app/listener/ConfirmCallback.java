package app.listener;

/**
 * Receives the two options chosen in a confirmation dialog with a check box.
 */
public interface ConfirmCallback {
    void onConfirm(Boolean first, Boolean second);
}
