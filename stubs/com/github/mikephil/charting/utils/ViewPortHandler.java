/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.utils;

/** Content area of a chart, handed to value formatters. */
public class ViewPortHandler {
    public float left, top, right, bottom;

    public void setChartDimens(float width, float height) {
        left = 0; top = 0; right = width; bottom = height;
    }

    public float contentWidth() { return right - left; }

    public float contentHeight() { return bottom - top; }
}
