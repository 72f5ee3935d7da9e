/*
 * PropertyItem that reads its current value as text and saves by handing fieldName and
 * currentValue to the listener, doing nothing without one.
 */
package app.sales.ui;

import android.content.Context;

public class ValueField extends PropertyItem {
	
	public ValueField(Context context, String fieldName, String tableName, CharSequence nameDB, CharSequence value, int iconData) {
		super(context, 0, fieldName, tableName, nameDB, value, iconData);
	}

	@Override public String loadValue() {
		return currentValue.toString();
	}

	@Override public void saveValue() {
		if (listener != null) {
			listener.onValueSet(fieldName, currentValue);
		}
	}
	
}
