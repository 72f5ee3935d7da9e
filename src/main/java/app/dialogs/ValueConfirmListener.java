/*
 * Sends the number shown on a Calculator's display to a ValueCallback when clicked.
 */
package app.dialogs;

import android.view.View;

import app.listener.ValueCallback;

public class ValueConfirmListener implements View.OnClickListener {
	public final Calculator owner;
	public final ValueCallback callback;

    public ValueConfirmListener(Calculator owner, ValueCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // The display text must parse as a double, or NumberFormatException is thrown; a null
        // callback skips the parsing.
        if (callback != null)
            callback.onValue(Double.parseDouble(owner.display.getText().toString()));
    }

}
