/*
 * Click handler that applies operator code 3 to its Calculator parent through
 * Calculator.applyOperator.
 */
package app.dialogs;

import android.view.View;

public class SelectorClickListener implements View.OnClickListener {

	public final Calculator parent;

	public SelectorClickListener(Calculator parent) {

		this.parent = parent;
	}

	@Override
	public void onClick(View v) {

		Calculator.applyOperator(this.parent, 3);
	}
}
