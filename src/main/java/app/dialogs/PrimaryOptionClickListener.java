/*
 * Click handler that appends the digit 8 to the owning Calculator through the static appendDigit,
 * whichever view was clicked.
 */
package app.dialogs;

import android.view.View;

public class PrimaryOptionClickListener implements View.OnClickListener {
    public final Calculator owner;

    public PrimaryOptionClickListener(Calculator calculator) {
        owner = calculator;
    }

    public void onClick(View v) {
        Calculator.appendDigit(owner, 8);
    }
}
