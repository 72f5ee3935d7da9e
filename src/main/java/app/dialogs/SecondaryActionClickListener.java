/*
 * Click handler that calls the static NumpadDialog.appendDecimal, passing in its owning dialog,
 * whichever view was clicked.
 */
package app.dialogs;

import android.view.View;

public class SecondaryActionClickListener implements View.OnClickListener {
    public final NumpadDialog owner;

    public SecondaryActionClickListener(NumpadDialog script) {
        owner = script;
    }

    public void onClick(View v) {
        NumpadDialog.appendDecimal(owner);
    }
}
