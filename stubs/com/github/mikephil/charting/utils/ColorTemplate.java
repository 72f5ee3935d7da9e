/* Stand-in for MPAndroidChart 2.x (not served on Maven Central, JitPack only): written from the app's callers; keeps the data it is given and draws simple bars, lines and slices. */
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

/** Colour palettes for data sets. */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {0xFF4CAF50, 0xFF2196F3, 0xFFFFC107, 0xFFF44336, 0xFF9C27B0};
    public static final int[] JOYFUL_COLORS = {0xFFE91E63, 0xFFFF9800, 0xFFFFEB3B, 0xFF8BC34A, 0xFF03A9F4};
    public static final int[] COLORFUL_COLORS = {0xFF3F51B5, 0xFF009688, 0xFFFF5722, 0xFF795548, 0xFF607D8B};
    public static final int[] LIBERTY_COLORS = {0xFFB0BEC5, 0xFF90A4AE, 0xFF78909C, 0xFF546E7A, 0xFF37474F};
    public static final int[] PASTEL_COLORS = {0xFFF8BBD0, 0xFFE1BEE7, 0xFFBBDEFB, 0xFFC8E6C9, 0xFFFFF9C4};

    /** The given colours as a list, in order. */
    public static List<Integer> createColors(int[] colors) {
        List<Integer> list = new ArrayList<>();
        // A null array gives an empty list in this stub, unlike the library, whose loop reads the
        // array directly and so throws on null.
        if (colors != null) {
            for (int c : colors) list.add(c);
        }
        return list;
    }
}
