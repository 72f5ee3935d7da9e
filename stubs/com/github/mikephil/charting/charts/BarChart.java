/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/** Vertical bars, one group per x label. */
public class BarChart extends BarLineChartBase<BarData> {
    protected boolean mDrawBarShadow;
    protected boolean mDrawValueAboveBar = true;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    public BarData getBarData() { return mData; }

    @Override
    protected void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max) {
        Renderers.drawBars(this, canvas, mData.getDataSets(), left, top, right, bottom, min, max, mDrawBarShadow);
    }
}
