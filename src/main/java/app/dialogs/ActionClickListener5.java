/*
 * Keypad click handler: each tap appends digit 7 to the owning NumpadDialog through its static
 * appendDigit helper.
 */
package app.dialogs;

import android.view.View;

public class ActionClickListener5 implements View.OnClickListener {
    public final NumpadDialog owner;

    public ActionClickListener5(NumpadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NumpadDialog.appendDigit(owner, 7);
    }

}
