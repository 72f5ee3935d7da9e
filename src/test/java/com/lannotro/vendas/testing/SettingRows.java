/*
 * Test helper that finds a row in a settings list by the fieldName of its PropertyItem and clicks
 * it. It then drains the main looper, so whatever the click opens or changes has happened before
 * the test goes on.
 */
package com.lannotro.vendas.testing;

import android.widget.ListView;

import org.robolectric.shadows.ShadowLooper;

import app.sales.ui.PropertyItem;

/** The settings screens (ConfigActivity and its groups) list PropertyItem rows keyed by field name. */
public final class SettingRows {

    private SettingRows() {
    }

    /** Taps the row of {@code field} in a settings list. */
    public static void tap(ListView list, String field) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to PropertyItem, and rows are matched by exact field
            // name.
            if (field.equals(((PropertyItem) list.getAdapter().getItem(i)).fieldName)) {
                list.performItemClick(null, i, i);
                // Idling runs what the click posted to the main thread before control returns.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + field);
    }
}
