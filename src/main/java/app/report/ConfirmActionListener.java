/*
 * Dialog button handler that forwards its stored Transaction to the listener's onError.
 */
package app.report;

import android.content.DialogInterface;

import app.listener.ErrorListener;
import app.sales.db.Transaction;

public final class ConfirmActionListener implements DialogInterface.OnClickListener {

    public final ErrorListener adapter;
    public final Transaction item;

    public ConfirmActionListener(ErrorListener listener, Transaction transaction) {
        this.adapter = listener;
        this.item = transaction;
    }

    /**
     * which is never checked, so any button bound to this listener triggers the same call.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.adapter.onError(this.item);
    }
}
