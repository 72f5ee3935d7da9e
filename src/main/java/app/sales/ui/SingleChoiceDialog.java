package app.sales.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single-choice list dialog of the settings list (EntryListPreference). items are the labels and
 * values the stored values at the same index; selectedIndex follows the checked row, and
 * onClose(ok) reports how the dialog was closed.
 */
public class SingleChoiceDialog {

	public final Context context;
	public CharSequence title;
	public CharSequence[] items;
	public CharSequence[] values;
	public int selectedIndex = -1;
	public String selectedValue;
	public AlertDialog dialog;

	public SingleChoiceDialog(Context context) {
		this.context = context;
	}

	/** Stores the value and checks the row holding it (none when it is not in values). */
	public void setSelectedValue(String value) {
		selectedValue = value;
		selectedIndex = indexOfValue(value);
	}

	public int indexOfValue(String value) {
		return lastIndexOf(values, value);
	}

	/** Index of value in values (the last one where it repeats), or -1. Also used by ChoiceDialog. */
	public static int lastIndexOf(CharSequence[] values, String value) {
		if (value != null && values != null) {
			for (int i = values.length - 1; i >= 0; i--) {
				if (values[i] != null && values[i].toString().equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Called once when the dialog closes: ok is true when a row was picked. */
	public void onClose(boolean ok) {
	}

	public void show(Bundle state) {
		dialog = showList(context, title, items != null ? items : new CharSequence[0], selectedIndex, new Choice() {
			@Override
			public void picked(int which) {
				selectedIndex = which;
			}

			@Override
			public void closed(boolean ok) {
				onClose(ok);
			}
		});
	}

	/** What a single-choice list reports: the tapped row, then (once) how it closed. */
	public interface Choice {
		void picked(int which);

		void closed(boolean ok);
	}

	/**
	 * Shows labels as a single-choice list with the row checked (-1: none). A tap reports the row and
	 * closes the list; closed(ok) follows once, ok when a row was tapped. Also used by ChoiceDialog.
	 */
	public static AlertDialog showList(Context context, CharSequence title, CharSequence[] labels, int checked,
			final Choice choice) {
		final boolean[] closedWithOk = {false};
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						choice.picked(which);
						closedWithOk[0] = true;
						d.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				choice.closed(closedWithOk[0]);
			}
		});
		dialog.show();
		return dialog;
	}
}
