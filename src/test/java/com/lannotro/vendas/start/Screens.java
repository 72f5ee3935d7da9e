/*
 * Reads what tests see on screen. shownDialog idles the main looper and then asks Robolectric for
 * the latest dialog. texts walks a view tree depth first through collect, appending the text of
 * each visible, non-empty TextView (buttons and edit fields included) followed by "|".
 */
package com.lannotro.vendas.start;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Small readers of what a screen or dialog shows, for the start's tests. */
public final class Screens {

    private Screens() {
    }

    /** The dialog shown last, if it is still showing. */
    static Dialog shownDialog() {
        // Idling first runs any queued show or dismiss, so a dialog dismissed by a pending message
        // comes back as null instead of being reported as still shown.
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts a view shows, in order, joined by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE cuts off its whole subtree, children included. Every kept
        // text ends with "|", the last one too, so two labels A and B give "A|B|".
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
