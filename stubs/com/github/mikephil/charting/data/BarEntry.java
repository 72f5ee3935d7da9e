/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

/** An entry drawn as a bar. */
public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) { super(val, xIndex); }

    public BarEntry(float val, int xIndex, Object data) { super(val, xIndex, data); }

    @Override
    public BarEntry copy() { return new BarEntry(getVal(), getXIndex(), getData()); }
}
