/*
 * Empties the product picker dialog's search field whenever the view carrying this listener is
 * clicked.
 */
package app.dialogs;

import android.view.View;

public class ClearTextClickListener implements View.OnClickListener {
	public final ProductPickerDialog target;
	
	public ClearTextClickListener(ProductPickerDialog target) {
		this.target = target;
	}
	
	public void onClick(View v) {
		this.target.searchField.setText("");
	}
}
