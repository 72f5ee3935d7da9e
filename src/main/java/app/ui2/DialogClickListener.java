package app.ui2;

import android.content.DialogInterface;

import app.listener.ErrorListener;

/**
 * Passes null to the callback, if there is one, and dismisses the dialog.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final ErrorListener callback;

    public DialogClickListener(ErrorListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onError(null);
        }
        // The dialog is dismissed whether or not a callback is set.
        dialog.dismiss();
    }
}
