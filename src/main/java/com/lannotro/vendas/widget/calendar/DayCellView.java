/*
 * Holds the state of one month-grid cell: which day it is, where it sits, the events listed on it,
 * and three text paints configured once in the constructor. The grid reads dayOfMonth, bounds and
 * events from the cells, as AgendaTest does, and the highlight fields are plain public state. The
 * digit size is measured at construction from dayPaint's size, so changing that size later leaves
 * dayTextWidth and dayTextHeight stale.
 */
package com.lannotro.vendas.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.sales.ui.OrderState;

import java.util.ArrayList;
import java.util.List;

/**
 * One day box of the month grid (CalendarView): its day number, bounds, the day's events and the
 * paints the grid draws it with. The grid draws the cells itself; this holds their state.
 */
public class DayCellView {

    /** Default colour of the today/overtime highlight preferences. */
    public static final int DEFAULT_HIGHLIGHT_COLOR = Color.BLACK;
    /** Default colour of the daily-notes preference. */
    public static final int DEFAULT_NOTES_COLOR = Color.BLUE;

    public final Context context;
    public final int dayOfMonth;
    public final Rect bounds;
    /**
     * Starts empty, not null, and is not final, so a cell can be given a new list.
     */
    public List<OrderState> events = new ArrayList<OrderState>();

    public final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public final Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    public boolean highlighted = false;
    public int highlightColor = DEFAULT_HIGHLIGHT_COLOR;
    /**
     * One pixel unless changed.
     */
    public float highlightWidth = 1.0F;

    /** Size of one digit of the day number, for placing it in the top-right corner. */
    public int dayTextWidth;
    public int dayTextHeight;

    /**
     * shiftTextSize sizes the event label; prevShiftTextSize the event count (0 = three quarters
     * of the day number size).
     */
    public DayCellView(Context context, int dayOfMonth, Rect bounds, float dayTextSize,
                       float shiftTextSize, float prevShiftTextSize) {
        this.context = context;
        this.dayOfMonth = dayOfMonth;
        this.bounds = bounds;

        dayPaint.setTextSize(dayTextSize);
        dayPaint.setColor(Color.BLACK);
        // A non-positive size means none was given, and the event label then uses the day number's
        // size.
        eventPaint.setTextSize(shiftTextSize > 0 ? shiftTextSize : dayTextSize);
        eventPaint.setColor(Color.DKGRAY);
        // A non-positive size falls back to three quarters of the day size, e.g. 16 gives 12.
        countPaint.setTextSize(prevShiftTextSize > 0 ? prevShiftTextSize : dayTextSize * 0.75F);
        countPaint.setColor(Color.DKGRAY);

        Rect digit = new Rect();
        // Measures the glyph "0" alone, so the width is that of one digit; a two-digit day is
        // about twice as wide.
        dayPaint.getTextBounds("0", 0, 1, digit);
        dayTextWidth = digit.width();
        dayTextHeight = digit.height();
    }
}
