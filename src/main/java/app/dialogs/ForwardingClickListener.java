package app.dialogs;

import android.view.View;

/**
 * Any click, from any view, calls Calculator.appendDigit on the owner with key 0.
 */
public class ForwardingClickListener implements View.OnClickListener {
    public final Calculator owner;

    public ForwardingClickListener(Calculator calculator) {
        this.owner = calculator;
    }

    @Override
    public void onClick(View view) {
        Calculator.appendDigit(this.owner, 0);
    }
}
