package app.dialogs;

import android.view.View;

public class ActionClickListener3 implements View.OnClickListener {
    public final ActionHandler2 owner;

    public ActionClickListener3 (ActionHandler2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick (View v) {
        // Every click is forwarded to the owner as action 6.
        ActionHandler2.dispatch (owner, 6);
    }

}
