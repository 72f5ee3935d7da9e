/*
 * Calculator key that sends the digit 4 to the owning Calculator's static appendDigit when
 * clicked.
 */
package app.dialogs;

import android.view.View;

/**
 * Calculator key: appends the digit 4 to the owner's display.
 */
public class FourKeyListener implements View.OnClickListener {

    public final Calculator owner;

    public FourKeyListener(Calculator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Calculator.appendDigit(owner, 4);
    }
}
