/*
 * Click listener for a NumpadDialog key that appends the digit 9 through NumpadDialog.appendDigit.
 */
package app.dialogs;

import android.view.View;

public class OwnerClickListener2 implements View.OnClickListener {
    public final NumpadDialog owner;

    public OwnerClickListener2(NumpadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        NumpadDialog.appendDigit(owner, 9);
    }
}
