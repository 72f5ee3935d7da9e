package app.dialogs;

import android.view.View;

public class ActionClickListener6 implements View.OnClickListener {

    public final ActionHandler2 owner;

    public ActionClickListener6(ActionHandler2 disp) {
        this.owner = disp;
    }

    @Override
    public void onClick(View v) {
        ActionHandler2.applyOperator(owner, 1);
    }

}
