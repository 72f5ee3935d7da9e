/*
 * Click handler that adds the digit 7 to its Calculator through the static appendDigit.
 */
package app.dialogs;

import android.view.View;

public class ActionClickListener4 implements View.OnClickListener {

	public final Calculator target;

	public ActionClickListener4(Calculator actionHandler) {
		target = actionHandler;
	}

	public void onClick(View view) {

		Calculator.appendDigit(target, 7);
	}
}
