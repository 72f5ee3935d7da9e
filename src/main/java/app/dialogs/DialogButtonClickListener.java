/*
 * Forwards a click on any view to Calculator.applyOperator, passing the held owner and the fixed
 * operator code 4.
 */
package app.dialogs;

import android.view.View;

public class DialogButtonClickListener implements View.OnClickListener {
    public final Calculator owner;

    public DialogButtonClickListener(Calculator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Calculator.applyOperator(owner, 4);
    }
}
