/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.components;

/** The legend drawn below the chart: one colour box and label per data set. */
public class Legend extends ComponentBase {
}
