/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Data of a pie chart. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals) { super(xVals); }

    public PieData(String[] xVals) { super(xVals); }

    public PieData(List<String> xVals, PieDataSet set) { super(xVals, set); }

    public PieData(String[] xVals, PieDataSet set) { super(xVals, set); }

    public PieData(List<String> xVals, List<PieDataSet> sets) { super(xVals, sets); }
}
