/*
 * Forwards each click, whatever the view, to Calculator.applyOperator with the stored Calculator
 * and 1.
 */
package app.dialogs;

import android.view.View;

public class ActionClickListener6 implements View.OnClickListener {

    public final Calculator owner;

    public ActionClickListener6(Calculator disp) {
        this.owner = disp;
    }

    @Override
    public void onClick(View v) {
        Calculator.applyOperator(owner, 1);
    }

}
