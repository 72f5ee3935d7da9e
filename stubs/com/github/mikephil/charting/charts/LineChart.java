/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

/** Lines through the entries of each data set. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public LineData getLineData() { return mData; }

    @Override
    protected void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max) {
        Renderers.drawLines(this, canvas, mData.getDataSets(), left, top, right, bottom, min, max);
    }
}
