package app.listener;

/**
 * Passed to CompanyHistDialog by the screen that opens it; nothing is called on it.
 */
public interface CompanyListener {
}
