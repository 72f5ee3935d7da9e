/*
 * Builds the balance dialog in code: a date button and a signed decimal field inside an
 * AlertDialog. The public date and value fields stay in step with the widgets. pickDate updates
 * date and the button text, and confirm parses the text into value before calling back.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.listener.AdjustmentCallback;
import app.util.AppDate;

import java.util.Calendar;
import java.util.Locale;

/**
 * "Definir saldo" dialog of the account screens (HomeContasLancActivity2, HomeCartoesDespesasActivity,
 * HomeSonhosLancActivity): asks for the date and the new balance of an account and hands both to
 * the AdjustmentCallback when confirmed. Callers set the title on {@link #dialog}, then call
 * refresh() and show(); refresh() redraws the fields from the current values.
 */
public class Operacao {

	public final Activity activity;
	public final AlertDialog dialog;
	public final AdjustmentCallback callback;
	public AppDate date;
	public double value;
	public Button dateButton;
	public EditText valueText;

	public Operacao(Activity activity, AppDate date, double value, AdjustmentCallback callback) {
		this.activity = activity;
		// A null date starts the dialog on a new AppDate.
		this.date = date != null ? date : new AppDate();
		this.value = value;
		this.callback = callback;

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, so a density of 2 gives 32 px on the left, top and right.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, 0);

		TextView dateLabel = new TextView(activity);
		dateLabel.setText("Data");
		layout.addView(dateLabel);
		dateButton = new Button(activity);
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickDate();
			}
		});
		layout.addView(dateButton);

		TextView valueLabel = new TextView(activity);
		valueLabel.setText("Novo saldo");
		layout.addView(valueLabel);
		valueText = new EditText(activity);
		// Signed decimal input, so a negative balance can be typed.
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		layout.addView(valueText);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		builder.setNegativeButton(android.R.string.cancel, null);
		// A button must be passed here, even with a null listener, for getButton(BUTTON_POSITIVE)
		// to return one in onShow.
		builder.setPositiveButton(android.R.string.ok, null);
		dialog = builder.create();
		// The positive button is wired after show so a bad value keeps the dialog open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						confirm();
					}
				});
			}
		});
		// Fills the fields once, so the dialog opens with the given date and value.
		refresh();
	}

	public void refresh() {
		dateButton.setText(date.toDisplayString());
		// Locale.US always writes a dot, so 1234.5 shows as "1234.50", which Double.parseDouble in
		// confirm reads back.
		valueText.setText(String.format(Locale.US, "%.2f", value));
		// Puts the cursor after the last character, so typing continues the number.
		valueText.setSelection(valueText.getText().length());
	}

	public void show() {
		dialog.show();
	}

	public void pickDate() {
		// The picker starts on the current date. Its month is zero-based, like Calendar.MONTH, and
		// onDateSet passes it to AppDate.of unchanged.
		Calendar calendar = date.toCalendar();
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				date = AppDate.of(year, month, day);
				// Only the date and its button change; the typed value is left as it is.
				dateButton.setText(date.toDisplayString());
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void confirm() {
		// Commas become dots, so "12,5" parses as 12.5, and a blank field counts as 0.
		String text = valueText.getText().toString().trim().replace(",", ".");
		double newValue;
		try {
			newValue = text.isEmpty() ? 0d : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			// On a parse error nothing is dismissed or stored, and value keeps its previous
			// number.
			Toast.makeText(activity, "Valor inválido", Toast.LENGTH_SHORT).show();
			return;
		}
		// value is stored before the callback, so a later refresh() shows the confirmed number.
		value = newValue;
		dialog.dismiss();
		if (callback != null) {
			callback.onAdjusted(date, value);
		}
	}
}
