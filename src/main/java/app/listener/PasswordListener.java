package app.listener;

/**
 * Passed to PasswordDialog by SecurityClickListener; called once the right password was typed.
 */
public interface PasswordListener {
    void onPasswordAccepted();
}
