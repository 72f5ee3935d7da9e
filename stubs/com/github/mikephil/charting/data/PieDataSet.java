/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Slices: one per entry, sized by its share of the sum. */
public class PieDataSet extends DataSet<Entry> {
    private float mSliceSpace;
    private float mSelectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    public void setSliceSpace(float degrees) { mSliceSpace = Math.max(0f, Math.min(45f, degrees)); }

    public float getSliceSpace() { return mSliceSpace; }

    public void setSelectionShift(float shift) { mSelectionShift = shift; }

    public float getSelectionShift() { return mSelectionShift; }
}
