/*
 * A PropertyItem built with 0 as its second constructor argument, adding no behaviour of its own.
 */
package app.sales.ui;

import android.content.Context;

public class SimpleField extends PropertyItem {

	public SimpleField(Context context, String fieldName, String tableName, CharSequence nameDB, CharSequence value, int iconData) {
		super(context, 0, fieldName, tableName, nameDB, value, iconData);
	}
	
}
