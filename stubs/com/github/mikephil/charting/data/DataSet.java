/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with its colours and value style. */
public abstract class DataSet<T extends Entry> {
    protected List<T> mYVals;
    protected String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    protected float mValueTextSize = 17f;
    protected int mValueTextColor = Color.BLACK;
    protected Typeface mValueTypeface;
    protected ValueFormatter mValueFormatter;
    protected boolean mDrawValues = true;
    protected boolean mVisible = true;
    protected int mHighLightColor = Color.rgb(255, 187, 115);
    protected int mHighLightAlpha = 120;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getYVals() { return mYVals; }

    public int getEntryCount() { return mYVals.size(); }

    public T getEntryForXIndex(int x) {
        for (T e : mYVals) {
            if (e.getXIndex() == x) return e;
        }
        return null;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (T e : mYVals) sum += Math.abs(e.getVal());
        return sum;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mYVals) min = Math.min(min, e.getVal());
        return mYVals.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mYVals) max = Math.max(max, e.getVal());
        return mYVals.isEmpty() ? 0f : max;
    }

    public String getLabel() { return mLabel; }

    public void setLabel(String label) { mLabel = label; }

    public List<Integer> getColors() { return mColors; }

    public int getColor() { return mColors.isEmpty() ? Color.BLACK : mColors.get(0); }

    public int getColor(int index) { return mColors.isEmpty() ? Color.BLACK : mColors.get(index % mColors.size()); }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    public void setColors(List<Integer> colors) { mColors = colors != null ? colors : new ArrayList<Integer>(); }

    /**
     * Keeps the size as given, and drawValue passes it straight to Paint as pixels. The library
     * converts the size from dp to pixels when it is set.
     */
    public void setValueTextSize(float size) { mValueTextSize = size; }

    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }

    public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }

    public Typeface getValueTypeface() { return mValueTypeface; }

    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }

    public ValueFormatter getValueFormatter() { return mValueFormatter; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }

    public void setVisible(boolean visible) { mVisible = visible; }

    public boolean isVisible() { return mVisible; }

    public void setHighLightColor(int color) { mHighLightColor = color; }

    public int getHighLightColor() { return mHighLightColor; }

    public void setHighLightAlpha(int alpha) { mHighLightAlpha = alpha; }

    public int getHighLightAlpha() { return mHighLightAlpha; }

    public boolean addEntry(T e) { return e != null && mYVals.add(e); }
}
