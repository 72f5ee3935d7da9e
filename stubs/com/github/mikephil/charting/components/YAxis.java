/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.components;

/** A vertical axis (left or right). */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mSpaceTop = 10f;
    private float mSpaceBottom = 10f;

    public YAxis() { this(AxisDependency.LEFT); }

    public YAxis(AxisDependency dependency) { mDependency = dependency; }

    public AxisDependency getAxisDependency() { return mDependency; }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() { return mLabelCount; }

    public boolean isForceLabelsEnabled() { return mForceLabels; }

    /** Space above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) { mSpaceTop = percent; }

    public float getSpaceTop() { return mSpaceTop; }

    /** Space below the lowest value, in percent of the range. */
    public void setSpaceBottom(float percent) { mSpaceBottom = percent; }

    public float getSpaceBottom() { return mSpaceBottom; }
}
