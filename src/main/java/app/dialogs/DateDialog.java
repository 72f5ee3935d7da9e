/*
 * Shows a modal day-and-month picker built from two spinners and reports the choice through a
 * DateSelectListener. The constructor inflates the layout, wires the three buttons and preselects
 * the spinners from the BirthdayDate it was given. Submit checks month lengths before reporting.
 * Clear zeroes that same BirthdayDate and reports zeros. Every button closes the dialog, and
 * because the dialog is not cancelable these buttons are the way out.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import app.listener.DateSelectListener;
import app.util.AppUtils;
import app.util.BirthdayDate;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class DateDialog {
	public Activity activity;
	public AlertDialog dialog;
	public CheckBox confirmCheck;
	public TextView messageView;
	/**
	 * Shared with the caller: clear writes zeros straight into this object, so the caller's date
	 * changes too.
	 */
	public BirthdayDate dateValue;
	public Spinner monthSpinner, daySpinner;
	public DateSelectListener onDateSelected;
	public Button cancelButton, clearButton, submitButton;
	
	public OnClickListener submitClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if(onDateSelected != null) {
				// Spinner positions are zero-based and the resource lists start at day 1 and month
				// 1, so position 0 maps to 1.
				int dateDay = daySpinner.getSelectedItemPosition() + 1;
				int dateMonth = monthSpinner.getSelectedItemPosition() + 1;
				
				// April, June, September and November stop at 30; picking day 31 in one of them
				// shows a message and keeps the dialog open.
				if(
					(dateMonth == 4 || dateMonth == 6 || dateMonth == 9 || dateMonth == 11) &&
					(dateDay > 30)) {
					AppUtils.showMessage(activity, VMApp.resString(R.string.o_mes_nao_possui_31_dias));
					return;
				}
				
				// February is capped at 28 with no leap-year test, because no year is taken; day
				// 29 of month 2 is rejected.
				if(dateMonth == 2 && dateDay > 28) {
					AppUtils.showMessage(activity, VMApp.resString(R.string.o_mes_nao_possui_mais_de_28_dias));
					return;
				}
				
				// Year is always reported as 0 because the dialog only picks day and month.
				onDateSelected.onDatePicked(0, dateMonth, dateDay);
			}
			
			// Reached when the date passed the checks or no listener is set; the early returns
			// above leave the dialog open so the user can correct the choice.
			dialog.dismiss();
		}
	};
	
	public OnClickListener cancelClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			dialog.dismiss();
		}
	};

	public OnClickListener clearClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if(onDateSelected != null)
				onDateSelected.onDatePicked(0, dateValue.month = dateValue.day = dateValue.year = 0, 0);
			dialog.dismiss();
		}
	};
	
	public DateDialog(Activity act, BirthdayDate date) {
		this.activity = act;
		this.dateValue = date;
		// Not cancelable, so the back key does not close it.
		this.dialog = new AlertDialog.Builder(act)
			.setCancelable(false)
			.create();
		
		View dlgView = activity.getLayoutInflater().inflate(R.layout.activity_dialog_date, null);
		dialog.setView(dlgView);
		
		messageView = (TextView) dlgView.findViewById(R.id.messageConfirm);
		confirmCheck = ((CheckBox) dlgView.findViewById(R.id.checkConfirm));
		confirmCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			}
		});
		
		submitButton = (Button)dlgView.findViewById(R.id.confirmSubmitButton);
		submitButton.setOnClickListener(submitClick);
		
		cancelButton = (Button)dlgView.findViewById(R.id.confirmCancelButton);
		cancelButton.setOnClickListener(cancelClick);
		clearButton = (Button)dlgView.findViewById(R.id.clearButton);
		clearButton.setOnClickListener(clearClick);
		
		daySpinner = (Spinner)dlgView.findViewById(R.id.spinner_dia);
		ArrayAdapter<CharSequence> dayAdapter = ArrayAdapter.createFromResource(activity, R.array.item_day, android.R.layout.simple_spinner_item);
		dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(dayAdapter);

		monthSpinner = (Spinner)dlgView.findViewById(R.id.spinner_mes);
		ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(activity, R.array.item_month, android.R.layout.simple_spinner_item);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(monthAdapter);

		// Expects 1-based day and month; for example day 15 and month 3 select positions 14 and 2.
		daySpinner.setSelection(date.day - 1);
		monthSpinner.setSelection(date.month - 1);
	}
}
