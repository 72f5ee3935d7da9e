/*
 * Number-pad button handler that passes digit 6, with the dialog it was built for, to
 * NumpadDialog.appendDigit.
 */
package app.dialogs;

import android.view.View;

public class Action6ClickListener implements View.OnClickListener {
    public final NumpadDialog actionHandler;

    public Action6ClickListener(NumpadDialog actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void onClick(View v) {
        NumpadDialog.appendDigit(actionHandler, 6);
    }

}
