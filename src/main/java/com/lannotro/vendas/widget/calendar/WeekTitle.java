/*
 * Builds the weekday header once, at construction. The seven short weekday names are rotated so
 * that the chosen first day of the week comes first, and they are joined into sampleText for
 * measuring the text height. Names come from the default locale at the time of construction.
 */
package com.lannotro.vendas.widget.calendar;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The weekday band of the month grid (CalendarView): short weekday names starting at the first
 * day of the week, its bounds and paints.
 */
public class WeekTitle {

    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#E0E0E0");
    public static final int DEFAULT_TEXT_COLOR = Color.DKGRAY;

    public final Rect bounds;
    public final Paint backgroundPaint = new Paint();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    /** Seven names, the first being firstDayOfWeek (Calendar.SUNDAY = 1 … SATURDAY = 7). */
    public final String[] dayNames = new String[7];
    /** Text measured for the band's text height. */
    public String sampleText = "";

    public WeekTitle(Rect bounds, float textSize, int backgroundColor, int textColor, int firstDayOfWeek) {
        this.bounds = bounds;
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        // getShortWeekdays is indexed by Calendar's day constants, so entry 0 is unused and SUNDAY
        // to SATURDAY are entries 1 to 7.
        String[] shortNames = DateFormatSymbols.getInstance().getShortWeekdays();
        // An out-of-range value falls back to Sunday first instead of causing a bad array index.
        int first = firstDayOfWeek >= Calendar.SUNDAY && firstDayOfWeek <= Calendar.SATURDAY ? firstDayOfWeek : Calendar.SUNDAY;
        StringBuilder sample = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Rotates through 1..7. With first = 2 (Monday): i = 0 gives index 2, i = 5 gives
            // (1+5)%7+1 = 7 (Saturday), and i = 6 gives 7%7+1 = 1 (Sunday).
            dayNames[i] = shortNames[(first - 1 + i) % 7 + 1];
            sample.append(dayNames[i]);
        }
        sampleText = sample.toString();
    }
}
