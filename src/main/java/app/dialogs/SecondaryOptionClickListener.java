/*
 * Click handler that appends the digit 9 to the owning Calculator through the static
 * Calculator.appendDigit, whichever view was clicked.
 */
package app.dialogs;

import android.view.View;

public class SecondaryOptionClickListener implements View.OnClickListener {
    public final Calculator owner;

    public SecondaryOptionClickListener(Calculator calculator) {
        owner = calculator;
    }

    public void onClick(View v) {
        Calculator.appendDigit(owner, 9);
    }
}
