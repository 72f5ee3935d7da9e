package app.sales.ui;

import android.content.Context;

/** Item que não salva nada (save no-op). **/
public class TextItem extends PropertyItem {
	public TextItem(Context ctx, int section, int iconRes, String prop, String val, CharSequence label, CharSequence hint) {
		super(ctx, section, prop, val, label, hint);

		// Define o ícone do item
		this.iconRes = iconRes;

	}

	@Override
	public String loadValue() {
		// Returns currentValue as text without reading a store. A null value throws.
		return this.currentValue.toString();
	}

	@Override public void saveValue() { /* no-op */ }
}
