/*
 * Enables the quantity field only when spinner position 0 or 1 is selected.
 */
package app.report;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;

public class PriceTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	public final EditText quantityField;

	public PriceTypeSelectedListener(HomeLstTabPrecosActivity activity, EditText quantityField) {
		this.quantityField = quantityField;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		View field = this.quantityField;
		int defaultValue = 0;
		boolean enabled;
		// Example: position 2 disables the field and resets its text to "0", while positions 3 and
		// up disable it but keep the existing text.
		if (position != 0 && position != 1) {
			enabled = false;
		} else {
			enabled = true;
		}

		field.setEnabled(enabled);
		if (position == 2) {
			this.quantityField.setText(String.valueOf(defaultValue));
		}

	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
