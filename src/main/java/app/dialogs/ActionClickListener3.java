/*
 * Click handler that passes its owner and the fixed digit 6 to Calculator.appendDigit on each
 * click.
 */
package app.dialogs;

import android.view.View;

public class ActionClickListener3 implements View.OnClickListener {
    public final Calculator owner;

    public ActionClickListener3 (Calculator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick (View v) {
        Calculator.appendDigit (owner, 6);
    }

}
