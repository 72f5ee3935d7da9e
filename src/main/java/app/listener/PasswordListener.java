package app.listener;

/**
 * Passed to PasswordDialog by SecurityClickListener; nothing is called on it.
 */
public interface PasswordListener {
}
