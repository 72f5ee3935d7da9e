/*
 * Keypad click handler: each tap appends digit 8 to the owning NumpadDialog through its static
 * appendDigit helper.
 */
package app.dialogs;

import android.view.View;

public class OtherActionClickListener implements View.OnClickListener {

    public final NumpadDialog owner;

    public OtherActionClickListener(NumpadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NumpadDialog.appendDigit(owner, 8);
    }

}
