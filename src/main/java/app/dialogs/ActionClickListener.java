/*
 * Each click calls the static NumpadDialog.appendDigit with the owning NumpadDialog and the fixed
 * value 2.
 */
package app.dialogs;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final NumpadDialog owner;

    public ActionClickListener(NumpadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        NumpadDialog.appendDigit(this.owner, 2);
    }
}
