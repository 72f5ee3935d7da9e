package app.dialogs;

import android.view.View;

public class ActionClickListener4 implements View.OnClickListener {

	public final ActionHandler2 target;

	public ActionClickListener4(ActionHandler2 actionHandler) {
		target = actionHandler;
	}

	/**
	 * Keypad key: appends the digit 7 to the target's value.
	 */
	public void onClick(View view) {

		ActionHandler2.appendDigit(target, 7);
	}
}
