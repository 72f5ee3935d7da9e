package app.dialogs;

import android.view.View;

/**
 * Forwards every click to the owner with the fixed code 4.
 */
public class DialogButtonClickListener implements View.OnClickListener {
    public final ActionHandler2 owner;

    public DialogButtonClickListener(ActionHandler2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ActionHandler2.applyOperator(owner, 4);
    }
}
