/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The x labels and the data sets a chart draws. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected List<String> mXVals;
    protected List<T> mDataSets;

    public ChartData(List<String> xVals) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = new ArrayList<>();
    }

    public ChartData(String[] xVals) { this(xVals != null ? new ArrayList<>(Arrays.asList(xVals)) : null); }

    public ChartData(List<String> xVals, List<T> sets) {
        this(xVals);
        if (sets != null) mDataSets.addAll(sets);
    }

    public ChartData(List<String> xVals, T set) {
        this(xVals);
        if (set != null) mDataSets.add(set);
    }

    public ChartData(String[] xVals, T set) {
        this(xVals);
        if (set != null) mDataSets.add(set);
    }

    public List<String> getXVals() { return mXVals; }

    public int getXValCount() { return mXVals.size(); }

    public List<T> getDataSets() { return mDataSets; }

    public T getDataSetByIndex(int index) { return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null; }

    public int getDataSetCount() { return mDataSets.size(); }

    public void addDataSet(T set) { if (set != null) mDataSets.add(set); }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T s : mDataSets) min = Math.min(min, s.getYMin());
        return mDataSets.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T s : mDataSets) max = Math.max(max, s.getYMax());
        return mDataSets.isEmpty() ? 0f : max;
    }

    public int getYValCount() {
        int n = 0;
        for (T s : mDataSets) n += s.getEntryCount();
        return n;
    }

    public void setValueTypeface(Typeface tf) { for (T s : mDataSets) s.setValueTypeface(tf); }

    public void setValueTextSize(float size) { for (T s : mDataSets) s.setValueTextSize(size); }

    public void setValueTextColor(int color) { for (T s : mDataSets) s.setValueTextColor(color); }

    public void setValueFormatter(ValueFormatter f) { for (T s : mDataSets) s.setValueFormatter(f); }

    public void setDrawValues(boolean enabled) { for (T s : mDataSets) s.setDrawValues(enabled); }

    /** Called after the data sets changed; the stand-in reads them afresh on every draw. */
    public void notifyDataChanged() { }
}
