package app.sales.ui;

import android.content.Context;

/** Item somente-leitura: sempre retorna "" como valor de exibição e salva nada. */
public class ReadOnlyItem extends PropertyItem {
	public ReadOnlyItem(Context ctx, String prop, String val, CharSequence label) {
		// Section is always 9. The label argument goes in the hint position, with an empty label.
		super(ctx, 9, prop, val, "", label);
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public CharSequence getDisplayValue() {
		return "";
	}

	@Override
	public void saveValue() { /* no-op */ }
}
