package app.listener;

/**
 * Passed to PasswordDialog by SecurityClickListener; called once the right unlock pattern was drawn.
 */
public interface PasswordListener {
    void onPasswordAccepted();
}
