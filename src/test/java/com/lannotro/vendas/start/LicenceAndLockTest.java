/*
 * Covers the licence states and the screen lock. It checks the licence banner and buy button for
 * an expired trial and for a bought subscription, and the pattern and fingerprint locks chosen
 * from the drawer. startMain() brings the app up through the login screen and clears recorded
 * intents. A lock test then sets a lock through chooseLock() and draw() or the fingerprint sensor,
 * and starts the login again to reach a locked main screen. The purchase list set on BillingClient
 * is shared static state, cleared after every test.
 */
package com.lannotro.vendas.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.eftimoff.patternview.PatternView;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.drawer.HomeLstLancSintetico;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.LoginActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;

/** The licence banner over the billing stand-in (unpaid, expired, bought) and the screen lock. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndLockTest {

    /**
     * Clears the purchases set on BillingClient, so a subscription from one test does not make the
     * licence pro in another.
     */
    @After
    public void noPurchases() {
        BillingClient.setPurchasesForTest(null);
    }

    /**
     * Runs the login screen first, then the main screen. It idles the looper and clears started
     * activities, so later checks only see intents caused by the test itself.
     */
    private static ActivityController<MainActivity> startMain() {
        AppStart.host();
        Robolectric.buildActivity(LoginActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    private static String banner(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txt_aviso_versao)).getText().toString();
    }

    @Test
    public void anExpiredTrialTurnsFreeAndKeepsTheBuyButton() {
        ActivityController<MainActivity> controller = startMain();
        DatabaseHelper db = DatabaseHelper.getInstance(controller.get());
        // The stored last-use date is moved 46 days back, one past the 45-day trial that
        // MainScreenStartTest checks, and saved.
        AppConfig config = db.loadConfig(null);
        config.lastUse.addDays(-46);
        db.updateMyConfig(config);

        // Pausing and resuming makes the main screen re-check the licence with the changed config.
        MainActivity main = controller.pause().resume().get();
        assertEquals("F", AppConfig.current().licenseType);
        assertEquals(main.getString(R.string.free), banner(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_comprar).getVisibility());

        // a screen the free licence blocks shows its upgrade offer instead of its data
        Intent intent = AppStart.tapDrawerEntry(main, HomeLstLancSintetico.class.getSimpleName() + "R");
        HomeLstLancSintetico screen = AppStart.open(HomeLstLancSintetico.class, intent);
        Dialog offer = Screens.shownDialog();
        assertEquals("Versão PRO", MainScreenStartTest.title(offer));
        ((androidx.appcompat.app.AlertDialog) offer).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ComprarGlobalActivity.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubscriptionBoughtOnPlayMakesTheLicenceProAndHidesTheBuyButton() throws Exception {
        // purchaseState 0 with acknowledged true is what the startup licence check must treat as a
        // valid subscription for this product id.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productId\":\"assinatura_365\",\"purchaseState\":0,\"purchaseToken\":\"tk1\",\"acknowledged\":true}", "")));
        ActivityController<MainActivity> controller = startMain();
        assertEquals("P", AppConfig.current().licenseType);
        assertEquals(373, AppConfig.daysSinceStart());

        // Pausing and resuming makes the main screen redraw the banner and buy button from the pro
        // licence.
        MainActivity main = controller.pause().resume().get();
        assertEquals(main.getString(R.string.pro), banner(main));
        assertEquals(View.GONE, main.findViewById(R.id.btn_comprar).getVisibility());
    }

    @Test
    public void aPatternSetFromTheDrawerLocksTheNextStart() {
        MainActivity main = startMain().get();
        // Option 0 of the lock list is the pattern lock.
        chooseLock(main, 0);

        Dialog setup = Screens.shownDialog();
        assertEquals(main.getString(R.string.desenho_de_desbloqueio), MainScreenStartTest.title(setup));
        PatternView grid = setup.findViewById(R.id.patternView);
        // The same pattern is drawn twice, each followed by OK, as an entry then a confirmation.
        // Only then is the lock saved.
        draw(grid, 0, 1, 2, 5);
        setup.findViewById(R.id.ok).performClick();
        draw(grid, 0, 1, 2, 5);
        setup.findViewById(R.id.ok).performClick();
        // Cells 0, 1, 2 and 5 are stored as 1-based numbers joined by "&": 0→1, 1→2, 2→3, 5→6,
        // giving "1&2&3&6".
        assertEquals("1&2&3&6", AppConfig.lockPassword());

        // A new start goes through the login, whose next intent opens the main screen that must
        // now show the lock.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity locked = AppStart.open(MainActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
        Dialog lock = Screens.shownDialog();
        assertEquals(locked.getString(R.string.desenho_de_desbloqueio), MainScreenStartTest.title(lock));
        PatternView unlock = findPattern(lock.getWindow().getDecorView());
        // A wrong pattern (cell 3 instead of 5) must show the error toast and keep the lock dialog
        // open.
        draw(unlock, 0, 1, 2, 3);
        assertEquals(locked.getString(R.string.desenho_incorreto), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());
        draw(unlock, 0, 1, 2, 5);
        assertFalse(lock.isShowing());
    }

    @Test
    public void aFingerprintSetFromTheDrawerLocksTheNextStart() {
        MainActivity main = startMain().get();
        // Permission, hardware feature, detected sensor and one enrolled fingerprint are all set
        // before choosing option 1, so the fingerprint option can proceed.
        Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                main.getSystemService(FingerprintManager.class));
        Shadows.shadowOf(main.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        chooseLock(main, 1);
        assertEquals(main.getString(R.string.impressao_digital), MainScreenStartTest.title(Screens.shownDialog()));
        // A successful read in the setup dialog stores "FINGER_PRINT" as the lock value.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertEquals("FINGER_PRINT", AppConfig.lockPassword());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity locked = AppStart.open(MainActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
        Dialog lock = Screens.shownDialog();
        assertEquals(locked.getString(R.string.impressao_digital), MainScreenStartTest.title(lock));
        // On the locked start, a second successful read must dismiss the lock dialog.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertFalse(lock.isShowing());
    }

    /** Drawer, "Bloqueio de tela" (its key is ""), then the option at {@code position}. */
    private static void chooseLock(MainActivity main, int position) {
        // The entry has an empty key, so it is found by its label. Every entry with that label is
        // clicked.
        for (app.drawer.menu.MenuGroup g : main.drawerPresenter.sections) {
            for (app.drawer.menu.ShortcutItem item : g.children) {
                if (item.label.equals(main.getString(R.string.bloqueio_de_tela))) item.clickListener.onClick(new View(main));
            }
        }
        Dialog options = Screens.shownDialog();
        assertEquals(main.getString(R.string.definir_bloqueio_de_tela), MainScreenStartTest.title(options));
        ListView list = ((androidx.appcompat.app.AlertDialog) options).getListView();
        // The row view comes from the list's own adapter, and position doubles as the row id, so
        // the dialog's click listener runs as if that row were tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Depth-first search for the first PatternView in a view tree. It returns null when none
     * exists, which draw() then rejects.
     */
    private static PatternView findPattern(View v) {
        if (v instanceof PatternView) return (PatternView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                PatternView p = findPattern(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Draws through the cells (0..8, row by row) with one finger. */
    private static void draw(PatternView grid, int... cells) {
        // Coordinates below come from the grid's size, so an absent or unlaid-out grid would give
        // meaningless touches.
        assertNotNull(grid);
        assertTrue("laid out", grid.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell c sits at column c % 3 and row c / 3, and the touch lands at its centre. For
            // example, cell 5 on a 300 × 300 grid gives x = 300 × 2.5 / 3 = 250 and y = 300 × 1.5
            // / 3 = 150.
            float x = grid.getWidth() * (cells[i] % 3 + 0.5f) / 3;
            float y = grid.getHeight() * (cells[i] / 3 + 0.5f) / 3;
            // The first cell starts the gesture, and the others continue it, with event times
            // rising by 1 ms each.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            // The finger is lifted on the last cell, 1 ms after the last move, which ends the
            // pattern.
            if (i == cells.length - 1) grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Runs what the gesture posted, such as a toast or dismissing the dialog, before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }
}
