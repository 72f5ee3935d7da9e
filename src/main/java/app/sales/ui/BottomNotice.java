/*
 * A PropertyItem built with the fixed values 6 and 81, plus the caller's category, key, title and
 * summary.
 */
package app.sales.ui;

import android.content.Context;

public class BottomNotice extends PropertyItem {

	public BottomNotice(final Context context, String category, String key,
			CharSequence title, CharSequence summary) {
		super(context, 6, category, key, title, summary, 81);
	}
}
