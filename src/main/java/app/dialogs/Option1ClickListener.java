/*
 * Click handler for a numpad key that appends the digit 1 through NumpadDialog.appendDigit.
 */
package app.dialogs;

import android.view.View;

public class Option1ClickListener implements View.OnClickListener {
	public final NumpadDialog target;
	
	public Option1ClickListener(NumpadDialog target) {
		this.target = target;
	}
	
	public void onClick(View v) {
		NumpadDialog.appendDigit(this.target, 1);
	}
}
