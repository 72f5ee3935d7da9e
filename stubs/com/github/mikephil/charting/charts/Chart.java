/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/** Base of all charts: data, texts, legend, touch selection and the draw loop. */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected String mDescription = "Description";
    protected String mNoDataText = "No chart data available.";
    protected String mNoDataTextDescription;
    protected boolean mTouchEnabled = true;
    protected final Legend mLegend = new Legend();
    protected OnChartValueSelectedListener mSelectionListener;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Highlight mHighlight;
    /** Share of the values drawn, 0..1, raised by animateX/animateY. */
    protected float mPhase = 1f;
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() { return mData; }

    /** Removes the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public boolean isEmpty() { return mData == null || mData.getYValCount() <= 0; }

    public void setDescription(String desc) { mDescription = desc != null ? desc : ""; }

    public String getDescription() { return mDescription; }

    public void setNoDataText(String text) { mNoDataText = text; }

    public void setNoDataTextDescription(String text) { mNoDataTextDescription = text; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public Legend getLegend() { return mLegend; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public Highlight getHighlighted() { return mHighlight; }

    public void animateX(int durationMillis) { animateY(durationMillis); }

    public void animateY(int durationMillis) {
        mPhase = 0f;
        final long start = System.currentTimeMillis();
        final int duration = Math.max(1, durationMillis);
        post(new Runnable() {
            @Override
            public void run() {
                mPhase = Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
                invalidate();
                if (mPhase < 1f) postDelayed(this, 16);
            }
        });
    }

    public void animateXY(int x, int y) { animateY(Math.max(x, y)); }

    /** Label drawn for a value: the data set's formatter, else one decimal place. */
    protected String formatValue(DataSet<? extends Entry> set, Entry e, int dataSetIndex) {
        ValueFormatter f = set.getValueFormatter();
        if (f != null) return f.getFormattedValue(e.getVal(), e, dataSetIndex, mViewPortHandler);
        return mDefaultFormat.format(e.getVal());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (mNoDataText != null) canvas.drawText(mNoDataText, cx, cy, mTextPaint);
            if (mNoDataTextDescription != null) {
                canvas.drawText(mNoDataTextDescription, cx, cy + mTextPaint.getTextSize() * 1.5f, mTextPaint);
            }
            return;
        }
        float legendHeight = mLegend.isEnabled() ? mTextPaint.getTextSize() * 2f : 0f;
        drawData(canvas, 0f, 0f, getWidth(), getHeight() - legendHeight);
        if (mLegend.isEnabled()) drawLegend(canvas, getHeight() - legendHeight);
        if (mDescription != null && !mDescription.isEmpty()) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 4f, getHeight() - 4f, mTextPaint);
        }
    }

    /** Draws the data inside the given box. */
    protected abstract void drawData(Canvas canvas, float left, float top, float right, float bottom);

    protected void drawLegend(Canvas canvas, float top) {
        float x = 8f;
        float size = mTextPaint.getTextSize();
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, top + size * 0.4f, x + size, top + size * 1.4f, mPaint);
            x += size * 1.4f;
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, x, top + size * 1.3f, mTextPaint);
            x += mTextPaint.measureText(label) + size;
        }
    }

    /** The entry under a touch at (x, y), or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            highlightValue(h);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    /** Selects the given entry (null selects nothing) and tells the listener. */
    public void highlightValue(Highlight h) {
        Entry e = null;
        if (h != null && mData != null) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set != null) e = set.getEntryForXIndex(h.getXIndex());
        }
        mHighlight = e != null ? h : null;
        if (mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
        }
        invalidate();
    }
}
