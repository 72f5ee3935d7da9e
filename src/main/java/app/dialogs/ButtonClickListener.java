/*
 * Click handler that calls reset() on the owning NumpadDialog, whichever view was clicked.
 */
package app.dialogs;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final NumpadDialog owner;

    public ButtonClickListener(NumpadDialog script) {
        owner = script;
    }

    public void onClick(View v) {
        owner.reset();
    }
}
