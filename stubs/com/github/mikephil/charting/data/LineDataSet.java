/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** A line through the entries, with circles at each point. */
public class LineDataSet extends DataSet<Entry> {
    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleColorHole = Color.WHITE;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawCubic;
    private boolean mDrawFilled;
    private boolean mDrawHighlightIndicators = true;

    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    /**
     * Clamps the width to 0.2 to 10 as the library does, but keeps it in dp, so the line renderer
     * multiplies it by the screen density when drawing. The library converts the width to pixels
     * at this point, so its getLineWidth returns pixels.
     */
    public void setLineWidth(float width) { mLineWidth = Math.max(0.2f, Math.min(10f, width)); }

    public float getLineWidth() { return mLineWidth; }

    public void setCircleRadius(float radius) { mCircleRadius = radius; }

    public float getCircleRadius() { return mCircleRadius; }

    /**
     * Keeps the size as given, and the renderer draws it as a radius in pixels. The library
     * converts the size from dp to pixels.
     */
    public void setCircleSize(float size) { mCircleRadius = size; }

    public void setCircleColor(int color) { mCircleColor = color; }

    public int getCircleColor() { return mCircleColor; }

    public void setCircleColorHole(int color) { mCircleColorHole = color; }

    public int getCircleColorHole() { return mCircleColorHole; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public boolean isDrawCirclesEnabled() { return mDrawCircles && mCircleRadius > 0f; }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }

    public void setDrawCubic(boolean enabled) { mDrawCubic = enabled; }

    public boolean isDrawCubicEnabled() { return mDrawCubic; }

    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }

    public boolean isDrawFilledEnabled() { return mDrawFilled; }

    public void setDrawHighlightIndicators(boolean enabled) { mDrawHighlightIndicators = enabled; }

    public boolean isDrawHighlightIndicatorsEnabled() { return mDrawHighlightIndicators; }
}
