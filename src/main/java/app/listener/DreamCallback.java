package app.listener;

import app.sales.db.Transaction;

/**
 * Told when an account entry (Transaction) was saved from one of the entry dialogs.
 */
public interface DreamCallback {
    void onSaved(Transaction transaction);

    /** Called when saving failed; hosts that show an error override it. */
    default void onError(Object error) {
    }
}
