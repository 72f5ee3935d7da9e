package app.dialogs;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
	public final ActionHandler2 target;
	
	public ResetClickListener(ActionHandler2 target) {
		this.target = target;
	}
	
	/**
	 * Passes operator 0 to the owning handler, whichever view was clicked.
	 */
	public void onClick(View v) {
		ActionHandler2.applyOperator(this.target, 0);
	}
}
