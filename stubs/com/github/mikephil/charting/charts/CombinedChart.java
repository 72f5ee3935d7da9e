/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

/** Bars and lines in one chart, drawn in the given order. */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private DrawOrder[] mDrawOrder = {DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER};
    private boolean mDrawBarShadow;

    public CombinedChart(Context context) { super(context); }

    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawOrder(DrawOrder[] order) { if (order != null && order.length > 0) mDrawOrder = order; }

    public DrawOrder[] getDrawOrder() { return mDrawOrder; }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    @Override
    protected void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max) {
        for (DrawOrder o : mDrawOrder) {
            if (o == DrawOrder.BAR) {
                Renderers.drawBars(this, canvas, mData.getDataSets(), left, top, right, bottom, min, max, mDrawBarShadow);
            } else if (o == DrawOrder.LINE) {
                Renderers.drawLines(this, canvas, mData.getDataSets(), left, top, right, bottom, min, max);
            }
        }
    }
}
