/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

/** One value at an x index, with optional data attached. */
public class Entry {
    private float mVal;
    private int mXIndex;
    private Object mData;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public Entry(float val, int xIndex, Object data) {
        this(val, xIndex);
        mData = data;
    }

    public float getVal() { return mVal; }

    public void setVal(float val) { mVal = val; }

    public int getXIndex() { return mXIndex; }

    public void setXIndex(int x) { mXIndex = x; }

    public Object getData() { return mData; }

    public void setData(Object data) { mData = data; }

    /** A new entry with the same value, index and data. */
    public Entry copy() { return new Entry(mVal, mXIndex, mData); }

    @Override
    public String toString() { return "Entry, xIndex: " + mXIndex + " val (sum): " + mVal; }
}
