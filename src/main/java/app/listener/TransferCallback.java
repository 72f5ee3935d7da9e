package app.listener;

import app.sales.db.Transaction;

/**
 * Receives the account entry written by a transfer or entry dialog.
 */
public interface TransferCallback {
    void onSave(Transaction transaction);
}
