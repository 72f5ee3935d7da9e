/*
 * Asks the system input method manager to show the soft keyboard for the owning
 * CardPaymentDialog's value field, using an implicit request that the system may ignore.
 */
package app.dialogs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ShowKeyboardRunnable implements Runnable {
    public final CardPaymentDialog owner;

    public ShowKeyboardRunnable(CardPaymentDialog cardPaymentDialog) {
        owner = cardPaymentDialog;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.valueField, InputMethodManager.SHOW_IMPLICIT);
    }
}
