/*
 * Click handler that calls Calculator.applyOperator on its calculator with operator code 0.
 */
package app.dialogs;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
	public final Calculator target;
	
	public ResetClickListener(Calculator target) {
		this.target = target;
	}
	
	public void onClick(View v) {
		Calculator.applyOperator(this.target, 0);
	}
}
