/*
 * Shows a DatePicker set to the given date, or to today when none is given. When the caller's
 * wired button fires saveListener, the picker's date is read into an AppDate, the dialog closes,
 * and the callback receives that date with an amount of 0.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import app.listener.AdjustmentCallback;
import app.util.AppDate;

import java.util.Calendar;

/**
 * "Alterar" of a settlement in FinanTitulosEfetuadosPendentesActivity: asks the new payment date.
 * The caller shows {@link #dialog} and wires the positive button to {@link #saveListener}, which
 * hands the chosen date (value 0) to the AdjustmentCallback and closes the dialog.
 */
public class AlterarBaixaDialog {
	public final Activity activity;
	public final AlertDialog dialog;
	public final DatePicker datePicker;
	public final AdjustmentCallback callback;

	public AlterarBaixaDialog(Activity activity, AppDate date, AdjustmentCallback callback) {
		this.activity = activity;
		this.callback = callback;
		datePicker = new DatePicker(activity);
		// Falls back to the current date when the AppDate or its inner date is null.
		Calendar calendar = date != null && date.date != null ? date.toCalendar() : Calendar.getInstance();
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(datePicker);
		// No handler is set here; the caller attaches saveListener, as the class comment
		// describes.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(android.R.string.cancel, null);
		dialog = builder.create();
	}

	/**
	 * The field initializer runs before the constructor body. That causes no problem, because
	 * datePicker and dialog are read only when a click happens, after the constructor has assigned
	 * them.
	 */
	public View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The month is DatePicker's zero-based value, passed to AppDate.of as read.
			AppDate chosen = AppDate.of(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			// The dialog closes before the callback runs. A null callback means the date is simply
			// discarded.
			dialog.dismiss();
			if (callback != null) {
				callback.onAdjusted(chosen, 0d);
			}
		}
	};
}
