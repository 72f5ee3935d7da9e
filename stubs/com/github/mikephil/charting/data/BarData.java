/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Data of a bar chart. */
public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals) { super(xVals); }

    public BarData(String[] xVals) { super(xVals); }

    public BarData(List<String> xVals, BarDataSet set) { super(xVals, set); }

    public BarData(String[] xVals, BarDataSet set) { super(xVals, set); }

    public BarData(List<String> xVals, List<BarDataSet> sets) { super(xVals, sets); }
}
