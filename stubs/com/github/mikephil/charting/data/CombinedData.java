/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Bars and a line drawn in one chart over the same x labels. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private BarData mBarData;
    private LineData mLineData;

    public CombinedData(List<String> xVals) { super(xVals); }

    public CombinedData(String[] xVals) { super(xVals); }

    public void setData(BarData data) {
        if (mBarData != null) mDataSets.removeAll(mBarData.getDataSets());
        mBarData = data;
        if (data != null) mDataSets.addAll(data.getDataSets());
    }

    public void setData(LineData data) {
        if (mLineData != null) mDataSets.removeAll(mLineData.getDataSets());
        mLineData = data;
        if (data != null) mDataSets.addAll(data.getDataSets());
    }

    public BarData getBarData() { return mBarData; }

    public LineData getLineData() { return mLineData; }
}
