/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Bars that grow to the right, one row per x label. */
public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) { super(context); }

    public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        float[] range = valueRange();
        int count = Math.max(1, mData.getXValCount());
        float labelW = 0f;
        if (mXAxis.isEnabled()) {
            for (String s : mData.getXVals()) labelW = Math.max(labelW, mTextPaint.measureText(String.valueOf(s)));
            labelW += 8f;
        }
        float plotLeft = left + labelW;
        float slot = (bottom - top) / count;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < mData.getXVals().size() && mXAxis.isEnabled(); i++) {
            canvas.drawText(String.valueOf(mData.getXVals().get(i)), left, top + slot * (i + 0.6f), mTextPaint);
        }
        int setIdx = 0;
        for (BarDataSet set : mData.getDataSets()) {
            float space = slot * set.getBarSpace();
            float h = (slot - space) / Math.max(1, mData.getDataSetCount());
            for (Entry e : set.getYVals()) {
                float y0 = top + slot * e.getXIndex() + space / 2f + h * setIdx;
                float xZero = plotLeft + (0f - range[0]) / (range[1] - range[0]) * (right - plotLeft);
                float xVal = plotLeft + (e.getVal() * mPhase - range[0]) / (range[1] - range[0]) * (right - plotLeft);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(e.getXIndex()));
                canvas.drawRect(Math.min(xZero, xVal), y0, Math.max(xZero, xVal), y0 + h, mPaint);
                if (set.isDrawValuesEnabled()) {
                    Renderers.drawValue(this, canvas, set, e, setIdx, Math.max(xZero, xVal) + 24f, y0 + h / 2f);
                }
            }
            setIdx++;
        }
    }

    @Override
    protected void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max) { }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        int count = mData.getXValCount();
        if (count <= 0 || getHeight() <= 0) return null;
        // The row index comes from the touch y over the whole view height rather than the plot
        // area, and only the first data set is checked, so every highlight has data set index 0;
        // the library's horizontal bar highlighter can pick any data set.
        int xIndex = (int) (y / (getHeight() / (float) count));
        return mData.getDataSetCount() > 0 && mData.getDataSetByIndex(0).getEntryForXIndex(xIndex) != null ? new Highlight(xIndex, 0) : null;
    }
}
