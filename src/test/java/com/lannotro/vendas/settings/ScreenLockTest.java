/*
 * Drives the drawer's screen lock through its dialogs. tapLockEntry finds the entry by its
 * SecurityClickListener, chooseOption clicks a row of the options list, and draw sends a touch
 * gesture to the pattern view. A new pattern must be drawn twice, confirming after each, before
 * AppConfig.lockPassword holds it. Once a lock is set, the entry first shows an unlock dialog
 * whose pattern must match before the options appear. The looper is flushed after every step so
 * each dialog is the latest one when the next helper looks it up.
 */
package com.lannotro.vendas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.eftimoff.patternview.PatternView;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.drawer.menu.MenuGroup;
import app.drawer.menu.SecurityClickListener;
import app.drawer.menu.ShortcutItem;
import app.sales.db.AppConfig;

/** The drawer's "bloqueio de tela": set an unlock pattern, then unlock with it and switch the lock off. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {

    private static void tapLockEntry(MainActivity main) {
        for (MenuGroup g : main.drawerPresenter.sections)
            for (ShortcutItem item : g.children)
                if (item.clickListener instanceof SecurityClickListener) {
                    // The listener is called directly with a throwaway view; only the first
                    // matching entry is used.
                    item.clickListener.onClick(new View(main));
                    ShadowLooper.idleMainLooper();
                    return;
                }
        throw new AssertionError("no screen lock entry");
    }

    /** Picks row {@code pos} of the lock options dialog (pattern / fingerprint / off). */
    private static void chooseOption(int pos) {
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        ListView list = options.getListView();
        // performItemClick needs a row view, so the adapter builds one for the position, and the
        // list's click listener receives that row.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** Draws an L over the 3x3 grid: top-left, middle-left, bottom-left, bottom-middle. */
    private static void draw(PatternView view) {
        int w = view.getWidth(), h = view.getHeight();
        assertTrue(w > 0 && h > 0);
        // The cell centres lie at a sixth, a half and five sixths of each side; on a 300×300 view
        // the L runs (50,50), (50,150), (50,250), (150,250).
        float[][] points = {{w / 6f, h / 6f}, {w / 6f, h / 2f}, {w / 6f, 5 * h / 6f}, {w / 2f, 5 * h / 6f}};
        // All events share the down time t: the moves follow at t+50, t+100 and t+150, and the up
        // comes at t+300 on the last point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, points[3][0], points[3][1], 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search of the view tree for the first PatternView, returning null when there is
     * none; the unlock dialog's pattern view is found this way, without an id.
     */
    private static PatternView patternIn(View v) {
        if (v instanceof PatternView) return (PatternView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PatternView p = patternIn(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }

    @Test
    public void aPatternSetFromTheDrawerLocksTheOptionsUntilDrawnAndOffClearsIt() {
        MainActivity main = AppStart.start();
        assertEquals("", AppConfig.lockPassword());
        tapLockEntry(main);
        chooseOption(0); // "Desenho"
        Dialog setup = ShadowDialog.getLatestDialog();
        PatternView pattern = setup.findViewById(R.id.patternView);
        Button ok = setup.findViewById(R.id.ok);
        draw(pattern);
        ok.performClick(); // continuar
        draw(pattern);
        ok.performClick(); // OK: saved
        String saved = AppConfig.lockPassword();
        // The saved value splits on "&" into four parts, as many as the cells the L touches.
        assertEquals(4, saved.split("&").length);
        assertFalse(setup.isShowing());

        // with a lock set, the entry asks for the pattern before the options
        tapLockEntry(main);
        Dialog unlock = ShadowDialog.getLatestDialog();
        // Drawing the same L closes the unlock dialog and lets the options dialog open.
        draw(patternIn(unlock.getWindow().getDecorView()));
        assertFalse(unlock.isShowing());
        chooseOption(2); // "Desativar"
        assertEquals("", AppConfig.lockPassword());
    }

    @Test
    public void cancellingANewPatternKeepsTheLockSet() {
        MainActivity main = AppStart.start();
        tapLockEntry(main);
        chooseOption(0); // "Desenho"
        Dialog first = ShadowDialog.getLatestDialog();
        PatternView pattern = first.findViewById(R.id.patternView);
        draw(pattern);
        first.findViewById(R.id.ok).performClick();
        draw(pattern);
        first.findViewById(R.id.ok).performClick();
        String saved = AppConfig.lockPassword();

        tapLockEntry(main);
        Dialog unlock = ShadowDialog.getLatestDialog();
        draw(patternIn(unlock.getWindow().getDecorView()));
        chooseOption(0); // "Desenho"
        Dialog setup = ShadowDialog.getLatestDialog();
        // Cancel on the new pattern's setup dialog must leave the pattern saved earlier in place.
        setup.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(saved, AppConfig.lockPassword());
    }
}
