/*
 * Draws a month calendar: a title bar with the month name, the year and "<<" / ">>" arrows, a
 * weekday header, and a 6×7 grid of day cells marked with that day's events. refreshCells rebuilds
 * the cells array from monthHelper and from events read through eventDatabase for the shown month.
 * onLayout sets the cell size before calling it, and invalidate calls it before every redraw, so
 * onDraw only paints what cells already holds. Touches pass through TouchListener to
 * gestureDetector. CellGestureListener then either moves one month when an arrow zone is tapped,
 * or opens an event picker with the tapped day's events. The layout sizes are static, so every
 * instance shares them.
 */
package com.lannotro.vendas.widget.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.EventType;
import app.dialogs.EventPickerDialog;
import app.listener.OnMonthChangeListener;
import app.report.AgendaFragment;
import app.sales.ui.EventIconAdapter;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarView extends View {

    /**
     * Bottom of the weekday header and top of the day grid, read from a dimension resource in the
     * constructor and used as the first row's top edge.
     */
    public static int marginTop; // margem no topo

    /**
     * Horizontal offset of the grid; set to 0 in the constructor and recomputed in onLayout.
     */
    public static int marginLeft; // margem na esquerda
    /**
     * One seventh of the view width, set in onLayout; cellHeight is derived as three quarters of
     * it.
     */
    public static int cellWidth; // largura da celula
    public static int cellHeight; // altura da celula
    public static float weekTextSize; // tamanho do texto
    public static float cellTextSize; // tamanho do texto
    public static float monthTextSize; // tamanho do mes
    /**
     * Height of the month title bar, which is also the top of the weekday header and the height of
     * both arrow tap zones.
     */
    public static int weekTopMargin; // top margin of month
    /**
     * Holds the shown year and month plus firstDayOfWeek, and maps each day of month to its grid
     * row and column.
     */
    public MonthDisplayHelper monthHelper;
    /**
     * Today's cell after refreshCells when the shown month is the current month; null otherwise.
     */
    public DayCellView selectedCell = null;
    /**
     * Entries stay null until the first refreshCells, and onDraw and tap handling dereference
     * every entry.
     */
    public final DayCellView[][] cells = new DayCellView[6][7];
    public OnMonthChangeListener monthChangeListener;
    public final GestureDetector gestureDetector;
    public CellTouchListener cellTouchListener = null;
    /**
     * refreshCells places its bounds on the top-right quarter of today's cell.
     */
    public Drawable todayDrawable = null;
    /**
     * Supplies the initial year and month and the locale's default first day of week.
     */
    public Calendar calendar = null;
    public int monthBackgroundColor;
    public int monthTextColor;
    public int weekBackgroundColor;
    public int weekTextColor;
    public Context context;
    /**
     * A Calendar weekday constant (1 = Sunday … 7 = Saturday) shown in column 0.
     */
    public int firstDayOfWeek;


    public final EventStore eventDatabase;

    /**
     * Temporary per-cell record built in refreshCells before the drawable DayCellView objects
     * exist.
     */
    public class DayCell {

        public final int dayOfMonth;
        public final boolean inMonth;
        public List<OrderState> events = new ArrayList<OrderState>();

        public DayCell(int dayOfMonth, boolean inMonth) {
            this.dayOfMonth = dayOfMonth;
            this.inMonth = inMonth;
        }

        /**
         * Marks a day that spills over from the previous or next month.
         */
        public DayCell(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
            this.inMonth = false;
        }
    }

    /**
     * Inicializa pré-requisitos do calendário mensal, incluindo o GestureDetector e os listeners
     */
    public CalendarView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.context = context;
        eventDatabase = new EventStore(context);
        calendar = Calendar.getInstance();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Title and header colours come from the default SharedPreferences, using the class
        // defaults when a key is absent.
        monthBackgroundColor = sharedPreferences.getInt("monthBackgroundColor", MonthTitle.DEFAULT_BACKGROUND_COLOR);
        monthTextColor = sharedPreferences.getInt("monthTextColor", MonthTitle.DEFAULT_TEXT_COLOR);
        weekBackgroundColor = sharedPreferences.getInt("weekBackgroundColor", WeekTitle.DEFAULT_BACKGROUND_COLOR);
        weekTextColor = sharedPreferences.getInt("weekTextColor", WeekTitle.DEFAULT_TEXT_COLOR);
        int todayHighlight = sharedPreferences.getInt("todayColor", DayCellView.DEFAULT_HIGHLIGHT_COLOR);
        int overtimeHighlight = sharedPreferences.getInt("overtimeColor", DayCellView.DEFAULT_HIGHLIGHT_COLOR);
        int dailyNotesHighlight = sharedPreferences.getInt("dailyNotesColor", DayCellView.DEFAULT_NOTES_COLOR);
        // The preference is stored as a string; an absent or non-numeric value makes parseInt
        // throw, and the locale's first day of week is used instead.
        try {
            firstDayOfWeek = Integer.parseInt(sharedPreferences.getString("firstDayOfWeek", ""));
        } catch (Exception exc) {
            firstDayOfWeek = calendar.getFirstDayOfWeek();
        }
        if (monthHelper != null) {
            monthHelper = new MonthDisplayHelper(monthHelper.getYear(), monthHelper.getMonth(), firstDayOfWeek);
        } else {
            // Starts on the month of the current date.
            monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), firstDayOfWeek);
        }
        Resources resources = getResources();
        // Stays 0 until onLayout runs.
        marginLeft = 0;
        cellTextSize = resources.getDimensionPixelSize(R.dimen.cell_text_size);
        int shiftTextSize = resources.getDimensionPixelSize(R.dimen.shift_text_size);
        int prevShiftTextSize = resources.getDimensionPixelSize(R.dimen.prev_shift_text_size);
        int todayStrokeWidth = resources.getDimensionPixelSize(R.dimen.today_stroke_width);
        monthTextSize = resources.getDimensionPixelSize(R.dimen.month_year_text_size);
        weekTopMargin = resources.getDimensionPixelSize(R.dimen.week_top_margin);
        weekTextSize = resources.getDimensionPixelSize(R.dimen.week_title_text_size);
        marginTop = resources.getDimensionPixelSize(R.dimen.cell_margin_top);
        // Receives events only through TouchListener, which forwards every touch on this view.
        gestureDetector = new GestureDetector(new CellGestureListener());
        setOnTouchListener(new TouchListener());
        this.todayDrawable = context.getResources().getDrawable(R.drawable.typeb_calendar_today);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Rebuilds cells in three steps. It first records the day numbers and in-month flags from
     * monthHelper, then attaches the month's events to their day, and finally creates one
     * DayCellView per slot, moving a cellWidth × cellHeight box across each row and down each
     * column. Because it uses cellWidth and cellHeight, calls made before onLayout produce
     * zero-size cells.
     */
    public final void refreshCells() {
        DayCell[][] localCells = new DayCell[6][7];
        for (int r = 0; r < localCells.length; ++r) {
            // Each row returns seven day numbers, including spill days from the neighbouring
            // months.
            int[] dayNums = monthHelper.getDigitsForRow(r);
            for (int d = 0; d < dayNums.length; ++d) {
                if (monthHelper.isWithinCurrentMonth(r, d)) {
                    localCells[r][d] = new DayCell(dayNums[d], true);
                } else {
                    localCells[r][d] = new DayCell(dayNums[d]);
                }
            }
        }
        // preenche celulas
        Calendar from = Calendar.getInstance();
        // Only year, month and day are set, so the time of day keeps the current clock value.
        from.set(Calendar.YEAR, monthHelper.getYear());
        from.set(Calendar.MONTH, monthHelper.getMonth());
        from.set(Calendar.DAY_OF_MONTH, 1);
        Calendar to = Calendar.getInstance();
        // The day is forced to 1 before the month changes so that the fields never name a day the
        // target month lacks. For example, on the 31st with February targeted, the fields would
        // otherwise roll into March, and getActualMaximum would return March's 31.
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.set(Calendar.YEAR, monthHelper.getYear());
        to.set(Calendar.MONTH, monthHelper.getMonth());
        // Last day of the shown month, e.g. 30 for April.
        to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        List<OrderState> events = eventDatabase.getEventsBetween(from, to);
        for (OrderState event : events) {
            Calendar eventDate = Calendar.getInstance();
            eventDate.setTime(event.timeRange.date);
            // Row and column come from monthHelper, so they follow the same first day of week as
            // the grid.
            int r = monthHelper.getRowOf(eventDate.get(Calendar.DAY_OF_MONTH));
            int d = monthHelper.getColumnOf(eventDate.get(Calendar.DAY_OF_MONTH));
            // Events only land in in-month cells, because getRowOf and getColumnOf map the shown
            // month's own days.
            localCells[r][d].events.add(event);
            // The type is resolved here so onDraw can choose an icon without querying the store.
            event.type = eventDatabase.getType(event.typeId);
        }
        Calendar today = Calendar.getInstance();
        selectedCell = null;
        // 0 matches no cell, so no day is highlighted when another month is shown.
        int todayNum = 0;
        if (monthHelper.getYear() == today.get(Calendar.YEAR)
                && monthHelper.getMonth() == today.get(Calendar.MONTH)) {
            todayNum = today.get(Calendar.DAY_OF_MONTH);
        }
        // Starts at the top-left slot; a new Rect is copied for each cell because box keeps
        // moving.
        Rect box = new Rect(marginLeft, marginTop, marginLeft
                + cellWidth, marginTop + cellHeight);

        for (int r = 0; r < cells.length; ++r) {
            for (int d = 0; d < cells[r].length; ++d) {
                if (localCells[r][d].inMonth) {
                    // Saturday and Sunday get weekend styling; column 0 is firstDayOfWeek.
                    int weekday = (firstDayOfWeek - 1 + d) % 7 + 1;
                    if (weekday == Calendar.SUNDAY || weekday == Calendar.SATURDAY) {
                        cells[r][d] = new WeekendCell(localCells[r][d].dayOfMonth, new Rect(box), cellTextSize, cellTextSize, 0);
                    } else {
                        cells[r][d] = new DayCellView(context,
                                localCells[r][d].dayOfMonth, new Rect(box), cellTextSize, cellTextSize, 0);
                    }
                } else {
                    // Spill days from neighbouring months get the greyed cell type whatever their
                    // weekday.
                    cells[r][d] = new OtherMonthCell(localCells[r][d].dayOfMonth, new Rect(box), cellTextSize, cellTextSize, 0);
                }

                List<OrderState> cellEvents = localCells[r][d].events;
                // Each view gets its own list copied from the temporary record.
                cells[r][d].events = new ArrayList<OrderState>();
                cells[r][d].events.addAll(cellEvents);
                if (cellEvents.size() > 0) {
                    // A cell with at least one event draws its label in red.
                    cells[r][d].eventPaint.setColor(Color.RED);
                }
                box.offset(cellWidth, 0);

                // Requires inMonth so that a spill day with the same number as today is not
                // marked.
                if (localCells[r][d].dayOfMonth == todayNum
                        && localCells[r][d].inMonth) {
                    selectedCell = cells[r][d];
                    // add drawable
                    int left = selectedCell.bounds.left;
                    int right = selectedCell.bounds.width() / 2 + left;
                    int top = selectedCell.bounds.top;
                    int bottom = selectedCell.bounds.bottom - selectedCell.bounds.height() / 2;
                    Rect rectToday = new Rect(right, top, selectedCell.bounds.right, bottom);
                    todayDrawable.setBounds(rectToday);
                    cells[r][d].highlighted = true;
                    cells[r][d].highlightColor = Color.BLACK;
                    cells[r][d].highlightWidth = 2.0F;
                }
            }
            // Moves down one row and returns box to the left edge.
            box.offset(0, cellHeight);
            box.left = marginLeft;
            box.right = box.left + cellWidth;
        }
    }


    /**
     * Every redraw request rebuilds the grid, so the month's events are queried again each time.
     */
    @Override
    public void invalidate() {
        refreshCells();
        super.invalidate();
    }

    /**
     * Pinta dados do calendário mensal.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Cell rectangles were already fixed by refreshCells, so this value only affects the next
        // rebuild.
        cellHeight = (int) (cellWidth * .75); //pÕe a celula mais horizontal
        super.onDraw(canvas);
        // The month title band runs from the top to weekTopMargin.
        Rect bounds = new Rect(0, 0, getWidth(), weekTopMargin);
        MonthTitle monthTitle = new MonthTitle(bounds, monthTextSize,
                monthBackgroundColor, monthTextColor);
        int month = monthHelper.getMonth();
        int year = monthHelper.getYear();
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.set(Calendar.YEAR, year);
        monthCalendar.set(Calendar.MONTH, month);
        StringBuilder builder = new StringBuilder();
        // Month names are capitalised in place on every draw.
        String[] months = monthTitle.new MonthSymbols(null).getMonths();
        for (int i = 0; i < months.length; i++) {
            months[i] = AppUtils.capitalize(months[i]);
        }
        // Index 0–11 picks the month name followed by the year, e.g. index 2 gives the third name;
        // any other value shows "invalid".
        monthTitle.title = builder.append(month >= 0 && month <= 11 ? months[month] : "invalid").append(" ").append(year).toString();
        canvas.drawRect(monthTitle.bounds, monthTitle.backgroundPaint);
        Rect titleBounds = new Rect();
        monthTitle.textPaint.getTextBounds(monthTitle.title, 0, monthTitle.title.length(), titleBounds);
        // Centres the text: x is centerX minus half the text width, and the baseline is centerY
        // plus half the text height.
        canvas.drawText(monthTitle.title, monthTitle.bounds.centerX() - titleBounds.width() / 2.0F,
                titleBounds.height() / 2.0F + monthTitle.bounds.centerY(), monthTitle.textPaint);
        // setas para o mês anterior e o seguinte
        Rect previousArea = new Rect();
        // Each arrow zone is twice as wide as the bar is tall, and sits at either end of the bar;
        // onSingleTapConfirmed tests the same areas using weekTopMargin.
        previousArea.set(0, 0, monthTitle.bounds.height() * 2, monthTitle.bounds.height());
        Rect nextArea = new Rect();
        nextArea.set(monthTitle.bounds.width() - monthTitle.bounds.height() * 2, 0,
                monthTitle.bounds.width(), monthTitle.bounds.height());
        Rect arrowBounds = new Rect();
        monthTitle.textPaint.getTextBounds("<<", 0, 2, arrowBounds);
        // Both arrows end at the centre of their zone, because they start one arrow width to its
        // left.
        canvas.drawText("<<", (float) previousArea.centerX() - arrowBounds.width(),
                titleBounds.height() / 2.0F + previousArea.centerY(), monthTitle.textPaint);
        canvas.drawText(">>", (float) nextArea.centerX() - arrowBounds.width(),
                titleBounds.height() / 2.0F + nextArea.centerY(), monthTitle.textPaint);
        // week
        bounds = new Rect(0, weekTopMargin, getWidth(), marginTop);
        WeekTitle weekTitle = new WeekTitle(bounds, weekTextSize,
                weekBackgroundColor, weekTextColor, firstDayOfWeek);
        canvas.drawRect(weekTitle.bounds, weekTitle.backgroundPaint);
        // Each label is centred in one seventh of the header; a shared sample height gives every
        // label the same baseline.
        float dayWidth = weekTitle.bounds.width() / 7.0F;
        float halfDayWidth = dayWidth / 2.0F;
        Rect labelBounds = new Rect();
        weekTitle.textPaint.getTextBounds(weekTitle.sampleText, 0, weekTitle.sampleText.length(), labelBounds);
        for (int i = 0; i < weekTitle.dayNames.length; i++) {
            String dayName = weekTitle.dayNames[i];
            canvas.drawText(dayName, i * dayWidth + halfDayWidth - weekTitle.textPaint.measureText(dayName) / 2.0F,
                    labelBounds.height() / 2.0F + weekTitle.bounds.centerY(), weekTitle.textPaint);
        }
        final DayCellView[][] cells = this.cells;
        final int numRows = cells.length;
        for (int r = 0; r < numRows; ++r) {
            for (DayCellView c : cells[r]) {
                // White fill, then a stroked border: the cell's highlight colour and width if
                // highlighted, grey otherwise.
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(c.bounds, paint);
                paint.setStyle(Paint.Style.STROKE);
                if (c.highlighted) {
                    paint.setColor(c.highlightColor);
                    paint.setStrokeWidth(c.highlightWidth);
                } else {
                    paint.setColor(Color.GRAY);
                }
                canvas.drawRect(c.bounds, paint);
                String dayText = String.valueOf(c.dayOfMonth);
                // The day number is placed near the top-right corner using the cell's own text
                // metrics.
                canvas.drawText(dayText, c.bounds.right - c.dayTextWidth * 2 - 3,
                        c.dayTextHeight * 2 + c.bounds.top, c.dayPaint);
                Rect eventBounds = new Rect();
                if (c.events.size() > 0) {
                    // abreviação do primeiro evento do dia
                    String label = (c.events.get(0).description + "...").substring(0, 3);
                    c.eventPaint.getTextBounds(label, 0, label.length(), eventBounds);
                    float labelX = c.bounds.centerX() - eventBounds.width() / 2;
                    int centerY = c.bounds.centerY();
                    canvas.drawText(label, labelX, eventBounds.height() / 2 + centerY, c.eventPaint);
                    // A count appears in the bottom-right corner only when there are two or more
                    // events.
                    if (c.events.size() > 1) {
                        Rect countBounds = new Rect();
                        String count = String.format("%d", Integer.valueOf(c.events.size()));
                        c.countPaint.getTextBounds(count, 0, count.length(), countBounds);
                        canvas.drawText(count, c.bounds.right - countBounds.width() - 5, c.bounds.bottom - 5, c.countPaint);
                    }
                    Rect sampleBounds = new Rect();
                    c.countPaint.getTextBounds("XX", 0, 2, sampleBounds);
                    // ícones dos tipos de evento, no máximo três, empilhados à esquerda
                    int iconSize = (c.bounds.bottom - c.bounds.top) / 3;
                    Rect iconBounds = new Rect();
                    iconBounds.left = c.bounds.left;
                    iconBounds.top = c.bounds.top;
                    iconBounds.right = c.bounds.left + iconSize;
                    iconBounds.bottom = c.bounds.top + iconSize;
                    int iconCount = 0;
                    for (OrderState event : c.events) {
                        EventType type = event.type;
                        if (type != null) {
                            if (iconCount < 3) {
                                // The icon is chosen from the event type's duration.
                                int iconResource = EventIconAdapter.getIconResource(type.duration);
                                Drawable drawable = c.context.getResources().getDrawable(iconResource);
                                drawable.setBounds(iconBounds);
                                drawable.draw(canvas);
                            }
                            iconCount++;
                            iconBounds.top += iconSize;
                            iconBounds.bottom += iconSize;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from layout when this view should assign a size and position to each of its children.
     * Derived classes with children should override this method and call layout on each of their
     * children.
     *
     * @param changed This is a new size or position for this view
     * @param left    Left position, relative to parent
     * @param top     Top position, relative to parent
     * @param right   Right position, relative to parent
     * @param bottom  Bottom position, relative to parent
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout has already set the frame, so this width equals right − left and marginLeft comes
        // out 0.
        Rect bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
        marginLeft = (right - left - bounds.width()) / 2;
        // Integer division leaves a remainder unused: a 720-pixel width gives cellWidth 102 (6
        // pixels spare) and cellHeight 76.
        cellWidth = getWidth() / 7;
        cellHeight = (int) (cellWidth * .75);
        // The grid is rebuilt only after the cell sizes are known.
        refreshCells();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Measures the dimensions
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // Height is set to the measured width so the view is square.
        int h = getMeasuredWidth();
        setMeasuredDimension(w, h);// garante a proporção da rocal,  quadrada
    }

    /**
     * Configura o calenário com a data selecionada.
     */
    public void setDate(Calendar cal) {
        // Only replaces the helper; cells are rebuilt at the next invalidate or layout.
        monthHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), firstDayOfWeek);
    }

    /**
     * Sets the CellTouchListener.
     */
    public void setOnCellTouchListener(CellTouchListener p) {
        cellTouchListener = p;
    }

    public void setTimeInMillis(long timeUTC) {
        calendar.setTimeInMillis(timeUTC);
        // invalidate also calls refreshCells, so the grid is rebuilt twice here.
        refreshCells();
        invalidate();
    }

    /**
     * Interface para responder aos toques nas células
     */
    public interface CellTouchListener {
    }

    /**
     * Sets the month change listener.
     */
    public void setOnChangeMonth(OnMonthChangeListener p) {
        monthChangeListener = p;
    }

    /**
     * Repassa os toques ao detector de gestos.
     */
    public class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch, including ACTION_DOWN, so the detector sees
            // whole gestures.
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Implementação de GestureDetector.OnGestureListener
     */
    public class CellGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Nothing happens until a cell listener is set, not even month navigation.
            if (cellTouchListener != null) {
                Rect previousMonth = new Rect();
                previousMonth.set(0, 0, weekTopMargin * 2, weekTopMargin);
                Rect nextMonth = new Rect();
                nextMonth.set(getWidth() - weekTopMargin * 2, 0, getWidth(),
                        weekTopMargin);
                if (previousMonth.contains((int) e.getX(), (int) e.getY())) {
                    // Moves back one month; invalidate rebuilds the cells again before the redraw.
                    monthHelper.previousMonth();
                    refreshCells();
                    invalidate();
                    forceLayout();
                    if (monthChangeListener != null) {
                        ((AgendaFragment) monthChangeListener).calendarView.invalidate();
                    }

                    return true;
                }
                if (nextMonth.contains((int) e.getX(), (int) e.getY())) {
                    monthHelper.nextMonth();
                    refreshCells();
                    invalidate();
                    forceLayout();
                    if (monthChangeListener != null) {
                        ((AgendaFragment) monthChangeListener).calendarView.invalidate();
                    }
                    return true;
                }
                final DayCellView[][] cells = CalendarView.this.cells;
                final int numRows = cells.length;
                for (int r = 0; r < numRows; ++r) {
                    for (DayCellView c : cells[r]) {
                        // Rect.contains excludes the right and bottom edges, so a point on a
                        // shared border hits only one cell.
                        if (c.bounds.contains((int) e.getX(), (int) e.getY())) {
                            AgendaFragment fragment = (AgendaFragment) cellTouchListener;
                            int year = fragment.calendarView.monthHelper.getYear();
                            int month = fragment.calendarView.monthHelper.getMonth();
                            if (c instanceof OtherMonthCell) {
                                // Greyed cells in row 0 belong to the previous month and the rest
                                // to the next. A lenient Calendar turns month −1 into December of
                                // the year before.
                                month += r == 0 ? -1 : 1;
                            }
                            int day = c.dayOfMonth;
                            Calendar date = Calendar.getInstance();
                            // The year and month come from the fragment's calendar view, shifted to
                            // the neighbouring month for greyed cells, and the day from the tapped cell.
                            date.set(year, month, day);
                            // busca os eventos do dia tocado no perfil atual
                            EventStore store = new EventStore(fragment.getActivity());
                            // Selects distinct event ids whose date column equals the tapped date,
                            // formatted by the store, for the store's current profile; Locale.US
                            // keeps the %d digits ASCII.
                            Cursor cursor = store.writableDb.query(true, "eventos", new String[]{"idev"},
                                    String.format(Locale.US, "%s = '%s' AND %s = %d", "dt",
                                            store.dateFormat.format(date.getTime()), "idperfil",
                                            Long.valueOf(store.currentProfileId)), null, null, null, null, null);
                            ArrayList<OrderState> dayEvents = new ArrayList<OrderState>();
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    do {
                                        // Each id is loaded in full; ids that return no event are
                                        // dropped.
                                        OrderState event = store.getEvent(cursor.getLong(cursor.getColumnIndex("idev")));
                                        if (event != null) {
                                            dayEvents.add(event);
                                        }
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                            }
                            for (OrderState event : dayEvents) {
                                // Types are resolved before the dialog shows the list.
                                event.type = store.getType(event.typeId);
                            }
                            EventPickerDialog picker = new EventPickerDialog(fragment.getActivity(), dayEvents,
                                    fragment::showEventEditor, fragment, date, 0L);
                            // The dialog title is the tapped date formatted with the string
                            // resource's pattern, with its first letter capitalised.
                            String title = AppUtils.capitalize(DateFormat.format(
                                    VMApp.getResString(R.string.ee_dd_mmm_yyyy), date).toString());
                            picker.dialog.setTitle(title);
                            picker.dialog.show();
                        }
                    }
                }
            }
            // Reports the tap as handled in every case.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Finds the pressed cell but takes no action for it.
            if (cellTouchListener != null) {
                final DayCellView[][] cells = CalendarView.this.cells;
                final int numRows = cells.length;
                for (int r = 0; r < numRows; ++r) {
                    for (DayCellView c : cells[r]) {
                        if (c.bounds.contains((int) e.getX(), (int) e.getY())) {
                            // o toque longo sobre a célula não executa nenhuma ação
                        }
                    }
                }
            }
        }
    }

    /**
     * Spill day from a neighbouring month, with its number drawn in light grey.
     */
    public class OtherMonthCell extends DayCellView {

        public OtherMonthCell(int dayOfMonth, Rect bounds, float dayTextSize,
                              float shiftTextSize, float prevShiftTextSize) {
            super(CalendarView.this.context, dayOfMonth, bounds, dayTextSize, shiftTextSize, prevShiftTextSize);
            dayPaint.setColor(Color.LTGRAY);
        }
    }

    /**
     * Saturday or Sunday in the shown month, with its number drawn in red.
     */
    public class WeekendCell extends DayCellView {

        public WeekendCell(int dayOfMonth, Rect bounds, float textSize,
                           float shiftTextSize, float prevShiftTextSize) {
            super(CalendarView.this.context, dayOfMonth, bounds, textSize, shiftTextSize, prevShiftTextSize);
            dayPaint.setColor(Color.RED);// Weekend

        }
    }
}
