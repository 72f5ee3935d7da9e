/*
 * Click handler for the zero key that appends digit 0 to the parent NumpadDialog through
 * appendDigit.
 */
package app.dialogs;

import android.view.View;

public class ZeroKeyListener implements View.OnClickListener {

	public final NumpadDialog parent;

	public ZeroKeyListener(NumpadDialog parent) {

		this.parent = parent;
	}

	@Override
	public void onClick(View v) {

		NumpadDialog.appendDigit(this.parent, 0);
	}
}
