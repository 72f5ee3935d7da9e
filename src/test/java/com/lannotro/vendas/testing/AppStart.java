/*
 * Starts the app under Robolectric the way a user reaches a screen. host resets the process-wide
 * state that an earlier test would leave behind and registers Picasso's content provider. start
 * calls host, runs the login screen for the first run and builds the main screen. tapDrawerEntry
 * and open then move from screen to screen through the intents each screen starts. Every test must
 * begin with start, since it is the only place where the static state is reset.
 */
package com.lannotro.vendas.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.pedido.LoginActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import app.core.period.BroadcastSender;
import app.drawer.menu.ShortcutItem;
import app.ui2.printer.PrinterQueue;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/** Runs the program from its start, as a person does: the launcher, then the main screen and its drawer. */
public final class AppStart {

    private AppStart() {
    }

    /** A fresh process, and what the Android host starts before any screen: the libraries' manifest providers. */
    public static void host() {
        // Robolectric keeps static fields between tests: drop the previous test's database and user.
        if (DatabaseHelper.instance != null) {
            // The helper is closed before its reference is dropped, so no connection stays open
            // once it is unreachable.
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
        // The current user and the cached flag are cleared too, so the first run below sets them
        // afresh.
        Customer.instance = null;
        AppUtils.cachedFlag = null;
        // The same for the libraries' static caches: FileProvider's folders, JobIntentService's schedulers.
        clearStaticMap(FileProvider.class, "sCache");
        clearStaticMap(JobIntentService.class, "sClassWorkEnqueuer");
        // and the local broadcasts, so no screen of an earlier test still receives them.
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(BroadcastSender.class, "instance");
        PrinterQueue.instance = null;
        // Registers Picasso's provider under the given authority, as the host would at process
        // start, so Picasso can set itself up from it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lannotro.vendas.global.com.squareup.picasso");
    }

    /**
     * Sets a static field to null by reflection, whatever its visibility. A renamed or missing
     * field becomes an AssertionError, which fails the test at once.
     */
    private static void clearStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Empties the static map in place instead of replacing it, so it works even on a final field.
     * A null map would throw a NullPointerException, which is not caught here.
     */
    private static void clearStaticMap(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first run (database seeding, trial, first user) and then the main screen. */
    public static MainActivity start() {
        host();
        // The login screen must finish its setup first, because the main screen is built on the
        // database and user that its first run creates.
        Robolectric.buildActivity(LoginActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the drawer entry whose key is {@code key} and returns the screen it asks to open, if any. */
    public static Intent tapDrawerEntry(MainActivity main, String key) {
        // Callers pass the screen class's simple name as the key; a missing entry fails here
        // instead of as a null later on.
        ShortcutItem item = main.drawerPresenter.findItem(key);
        if (item == null) throw new AssertionError("no drawer entry " + key);
        // The listener is called directly with a new View, so the drawer never needs to open; the
        // result is the intent the click started, or null if it started none.
        item.clickListener.onClick(new View(main));
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** Opens the screen that {@code intent} names, through its whole creation. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup carries the activity through create, start, post-create, resume and visible, so it
        // is returned on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
