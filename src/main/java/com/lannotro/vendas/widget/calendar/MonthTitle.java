/*
 * Holds the month band's bounds, its changeable title string and two paints set up once in the
 * constructor; drawing happens elsewhere, using these fields. The inner MonthSymbols class
 * supplies localized month names, and because it is a non-static inner class it can only be
 * created through a MonthTitle instance.
 */
package com.lannotro.vendas.widget.calendar;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The month/year band at the top of the month grid (CalendarView): bounds, title text and the
 * paints for its background and text.
 */
public class MonthTitle {

    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#3F51B5");
    public static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    public final Rect bounds;
    /**
     * Starts empty so that drawing before a title is set never meets null.
     */
    public String title = "";
    public final Paint backgroundPaint = new Paint();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    public MonthTitle(Rect bounds, float textSize, int backgroundColor, int textColor) {
        this.bounds = bounds;
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        // Bold is simulated by the paint rather than taken from a bold typeface.
        textPaint.setFakeBoldText(true);
    }

    /** Month names of a locale (null = the device locale). */
    public class MonthSymbols {
        public final Locale locale;

        public MonthSymbols(Locale locale) {
            // Fixed at construction, so later changes to the default locale do not affect this
            // object.
            this.locale = locale != null ? locale : Locale.getDefault();
        }

        /** The twelve full month names, January first, in a new array the caller may change. */
        public String[] getMonths() {
            // The library's array can hold a thirteenth entry for lunar calendars; copying only
            // the first twelve drops it and keeps the library's array unshared.
            String[] all = DateFormatSymbols.getInstance(locale).getMonths();
            String[] months = new String[12];
            System.arraycopy(all, 0, months, 0, 12);
            return months;
        }
    }
}
