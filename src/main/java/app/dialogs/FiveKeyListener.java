/*
 * Calculator key that sends the digit 5 to the owning Calculator's static appendDigit when
 * clicked.
 */
package app.dialogs;

import android.view.View;

/**
 * Calculator key: appends the digit 5 to the owner's display.
 */
public class FiveKeyListener implements View.OnClickListener {

    public final Calculator owner;

    public FiveKeyListener(Calculator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Calculator.appendDigit(owner, 5);
    }
}
