/*
 * Builds its layout in code: two labels and two buttons whose texts show the start and end
 * Calendars as dd/MM/yyyy. Each button opens a DatePickerDialog that writes year, month and day
 * into its own Calendar and refreshes both texts. setDateRange preloads either date. Only OK calls
 * confirm, which works on copies, so the stored Calendars keep their time of day.
 */
package app.ui2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for a period: a "De" and an "Até" date, each picked with a calendar. On OK the listener
 * receives both dates; a start after the end is swapped.
 */
public class DateFilterDialog {
	public final Activity activity;
	public final AlertDialog dialog;
	public DateRangeListener dateRangeListener;

	/**
	 * Both start at the current date and time. The picker changes only year, month and day.
	 */
	public final Calendar start = Calendar.getInstance();
	public final Calendar end = Calendar.getInstance();
	public final Button startButton;
	public final Button endButton;
	public final View view;

	public DateFilterDialog(Activity activity) {
		this.activity = activity;
		// 16 dp converted to pixels, for example 32 px at density 2.0. The bottom padding is zero.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, 0);
		TextView fromLabel = new TextView(activity);
		fromLabel.setText("De");
		layout.addView(fromLabel);
		startButton = new Button(activity);
		layout.addView(startButton);
		TextView toLabel = new TextView(activity);
		toLabel.setText("Até");
		layout.addView(toLabel);
		endButton = new Button(activity);
		layout.addView(endButton);
		view = layout;
		startButton.setOnClickListener(v -> pick(start));
		endButton.setOnClickListener(v -> pick(end));
		showDates();
		dialog = new AlertDialog.Builder(activity)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						confirm();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	public void setDateRange(Date from, Date to) {
		// A null argument leaves that date unchanged, so setDateRange(null, to) moves only the
		// end.
		if (from != null) {
			start.setTime(from);
		}
		if (to != null) {
			end.setTime(to);
		}
		showDates();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private void pick(final Calendar target) {
		// The picker opens on the date already held. Its month is zero-based, like Calendar's, so
		// it is stored unchanged.
		new DatePickerDialog(activity, (picker, year, month, day) -> {
			target.set(year, month, day);
			showDates();
		}, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showDates() {
		startButton.setText(DateFormat.format("dd/MM/yyyy", start.getTime()));
		endButton.setText(DateFormat.format("dd/MM/yyyy", end.getTime()));
	}

	/** Hands the period, start at 00:00:00 and end at 23:59:59, to the listener that was set. */
	public void confirm() {
		Calendar from = (Calendar) start.clone();
		Calendar to = (Calendar) end.clone();
		// after compares full timestamps. A start of 10/03 and an end of 05/03 are swapped, so the
		// listener gets 05/03 00:00:00 to 10/03 23:59:59.
		if (from.after(to)) {
			Calendar swap = from;
			from = to;
			to = swap;
		}
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		to.set(Calendar.HOUR_OF_DAY, 23);
		to.set(Calendar.MINUTE, 59);
		to.set(Calendar.SECOND, 59);
		// Milliseconds are set to 0, so the end is 23:59:59.000.
		to.set(Calendar.MILLISECOND, 0);
		// With no listener set, OK closes the dialog and the chosen range goes nowhere.
		if (dateRangeListener != null) {
			dateRangeListener.onDateRangeChanged(view, from.getTime(), to.getTime());
		}
	}
}
