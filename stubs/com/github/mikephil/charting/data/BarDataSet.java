/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Bars: the gap between bars is a percent of the bar slot. */
public class BarDataSet extends DataSet<BarEntry> {
    private float mBarSpace = 0.15f;
    private int mBarShadowColor = 0xFFD7D7D7;

    public BarDataSet(List<BarEntry> yVals, String label) { super(yVals, label); }

    public void setBarSpacePercent(float percent) { mBarSpace = percent / 100f; }

    public float getBarSpace() { return mBarSpace; }

    public void setBarShadowColor(int color) { mBarShadowColor = color; }

    public int getBarShadowColor() { return mBarShadowColor; }
}
