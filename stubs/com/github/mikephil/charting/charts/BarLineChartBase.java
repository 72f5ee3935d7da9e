/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/** Charts with an x axis and two y axes. */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mDrawGridBackground = true;
    protected int mGridBackColor = Color.rgb(240, 240, 240);
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoom;

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setGridBackgroundColor(int color) { mGridBackColor = color; }

    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public boolean isDragEnabled() { return mDragEnabled; }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    /** Lowest and highest value shown, with the left axis' space top/bottom and zero included. */
    protected float[] valueRange() {
        float min = Math.min(0f, mData.getYMin());
        float max = Math.max(0f, mData.getYMax());
        float range = max - min;
        if (range == 0f) range = 1f;
        return new float[]{min - range * mAxisLeft.getSpaceBottom() / 100f, max + range * mAxisLeft.getSpaceTop() / 100f};
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        float labelH = mXAxis.isEnabled() ? mTextPaint.getTextSize() * 1.5f : 0f;
        boolean labelsTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float plotTop = top + (labelsTop ? labelH : 0f) + 4f;
        float plotBottom = bottom - (labelsTop ? 0f : labelH) - 4f;
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackColor);
            canvas.drawRect(left, plotTop, right, plotBottom, mPaint);
        }
        float[] range = valueRange();
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(Color.LTGRAY);
            int n = mAxisLeft.getLabelCount();
            for (int i = 0; i < n; i++) {
                float y = plotBottom - (plotBottom - plotTop) * i / (n - 1f);
                canvas.drawLine(left, y, right, y, mPaint);
            }
        }
        drawValues(canvas, left, plotTop, right, plotBottom, range[0], range[1]);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            List<String> xVals = mData.getXVals();
            int count = Math.max(1, mData.getXValCount());
            float slot = (right - left) / count;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (mXAxis.getTypeface() != null) mTextPaint.setTypeface(mXAxis.getTypeface());
            float y = labelsTop ? top + mTextPaint.getTextSize() : bottom - 2f;
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(String.valueOf(xVals.get(i)), left + slot * (i + 0.5f), y, mTextPaint);
            }
        }
    }

    /** Draws the values between min (at plotBottom) and max (at plotTop). */
    protected abstract void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max);

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        int count = mData.getXValCount();
        if (count <= 0 || getWidth() <= 0) return null;
        int xIndex = (int) (x / (getWidth() / (float) count));
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            if (mData.getDataSetByIndex(i).getEntryForXIndex(xIndex) != null) return new Highlight(xIndex, i);
        }
        return null;
    }

    protected float yFor(float val, float top, float bottom, float min, float max) {
        return bottom - (val * mPhase - min) / (max - min) * (bottom - top);
    }
}
