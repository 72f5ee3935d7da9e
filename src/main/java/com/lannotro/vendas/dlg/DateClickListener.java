/*
 * Opens a DatePickerDialog on the picker's selected date, or on today if none is set. The picker
 * itself is the listener that receives the date chosen in the dialog.
 */
package com.lannotro.vendas.dlg;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

/**
 * Tapping a DateDisplayPicker opens a date dialog on its current date (today when none is set);
 * the chosen date comes back to the picker through its onDateSet.
 */
public class DateClickListener implements View.OnClickListener {

    public final DateDisplayPicker picker;

    public DateClickListener(DateDisplayPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        // With no selected date, the calendar keeps the current date and time.
        if (picker.selectedDate != null) {
            calendar.setTime(picker.selectedDate);
        }
        // Calendar months are zero-based, which is what DatePickerDialog expects, so the values
        // are passed as read.
        new DatePickerDialog(picker.context, picker, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
