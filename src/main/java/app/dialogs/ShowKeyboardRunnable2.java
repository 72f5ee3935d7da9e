package app.dialogs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for the value field.
 */
public class ShowKeyboardRunnable2 implements java.lang.Runnable {

    public final ContaLancamentoDialog host;

    public ShowKeyboardRunnable2(ContaLancamentoDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Show the view’s soft keyboard.
        final InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks an implicit request; valorEdit must already be focused for the
        // keyboard to appear.
        imm.showSoftInput(host.valorEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
