/*
 * Flips the sign of the calculator's display text: a leading minus is removed, otherwise one is
 * prepended, so 12.5 becomes -12.5 and back again.
 */
package app.dialogs;

import android.view.View;

import app.ui.AppHelpers;

public class SignToggleClickListener implements View.OnClickListener {
	public final Calculator calculator;
	
	public SignToggleClickListener(Calculator calculator) {
		this.calculator = calculator;
	}
	
	@Override
	public void onClick(View v) {
		// Makes no change while the next input is set to replace the display.
		if (this.calculator.replaceOnInput) {
			return;
		}
		
		String current = this.calculator.display.getText().toString();
		// Zero is left unsigned.
		if (current.equals("0")) return;
		
		String rule = current.charAt(0) == '-' ? current.substring(1) : AppHelpers.concatPair("-", current);
		this.calculator.display.setText(rule);
	}
}
