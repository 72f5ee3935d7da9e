/*
 * A TextView that shows a date formatted by AppUtils2.formatDate and also acts as a
 * DatePickerDialog listener. onDateSet stores the chosen date in selectedDate and updates the
 * text. showDate sends an existing Date through the same path, so both routes format and store the
 * date the same way.
 */
package com.lannotro.vendas.dlg;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.TextView;

import app.util.AppUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateDisplayPicker extends TextView implements DatePickerDialog.OnDateSetListener
{
    public static final int NO_VALUE = 0;
    public final Context context;
    /**
     * Null until onDateSet or showDate has run.
     */
    public Date selectedDate;

    public DateDisplayPicker(Context context)
    {
        super(context);
        this.context = context;
        setOnClickListener(new DateClickListener(this));
    }

    public DateDisplayPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setOnClickListener(new DateClickListener(this));
    }

    public DateDisplayPicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

	/**
	 * Splits the Date into year, zero-based month and day, the form onDateSet expects. The
	 * throwaway DatePicker is only needed to fill the parameter, because onDateSet ignores it.
	 * Time of day is lost: 14:30 on a date becomes midnight of that date.
	 */
	public void showDate(Date date, Activity activity) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        onDateSet(new DatePicker(activity), year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // Builds the date at local midnight. Example: year 2020, monthOfYear 0, dayOfMonth 5 gives
        // 5 January 2020.
        GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        selectedDate = calendar.getTime();
        this.setText(AppUtils2.formatDate(selectedDate));
    }
}
