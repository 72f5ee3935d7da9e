/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Data of a line chart. */
public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals) { super(xVals); }

    public LineData(String[] xVals) { super(xVals); }

    public LineData(List<String> xVals, LineDataSet set) { super(xVals, set); }

    public LineData(String[] xVals, LineDataSet set) { super(xVals, set); }

    public LineData(List<String> xVals, List<LineDataSet> sets) { super(xVals, sets); }
}
