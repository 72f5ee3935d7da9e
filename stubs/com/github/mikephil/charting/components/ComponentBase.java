/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** What every chart component has: on/off, typeface, text size and colour. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected Typeface mTypeface;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() { return mEnabled; }

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public Typeface getTypeface() { return mTypeface; }

    public void setTypeface(Typeface tf) { mTypeface = tf; }

    public float getTextSize() { return mTextSize; }

    /**
     * Keeps the size as given, with no limits and no dp-to-pixel conversion. The library clamps
     * the size to 6 to 24 and converts it from dp to pixels.
     */
    public void setTextSize(float size) { mTextSize = size; }

    public int getTextColor() { return mTextColor; }

    public void setTextColor(int color) { mTextColor = color; }
}
