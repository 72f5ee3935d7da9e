/*
 * A property item whose value holds a ringtone URI as a string. getDisplayValue turns the stored
 * URI into the ringtone's title, or null when none can be resolved. editValue opens the system
 * ringtone picker for a result tagged with requestCode. This class does not read the picker's
 * result itself.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtonePickerField extends PropertyItem {

	public final Uri defaultUri;
	public final int requestCode;

	public RingtonePickerField(Context context, String category, String key,
			Uri defaultUri, CharSequence summary, int requestCode) {
		super(context, 0, category, key, defaultUri.toString(), summary);
		this.requestCode = requestCode;
		this.defaultUri = defaultUri;
	}

	@Override
	public CharSequence getDisplayValue() {
		String ringtoneName = null;
		// getValue must not return null, because Uri.parse rejects null.
		final Uri uri = Uri.parse(getValue());

		if (uri != null) {
			final Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
			if (ringtone != null) {
				ringtoneName = ringtone.getTitle(context);
			}
		}

		return ringtoneName;
	}

	@Override
	public void editValue() {
		Uri ringtoneUri = Uri.parse(getValue());
		// These extras use the ringtone picker's keys written out in full. They offer both Default
		// and Silent and set TYPE 2, which is RingtoneManager.TYPE_NOTIFICATION. They give no
		// custom title and preselect the current value. context must be an Activity so the result
		// can come back.
		Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
		intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
		intent.putExtra("android.intent.extra.ringtone.DEFAULT_URI", defaultUri);
		intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true);
		intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
		intent.putExtra("android.intent.extra.ringtone.TITLE", (CharSequence) null);
		intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", ringtoneUri);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
