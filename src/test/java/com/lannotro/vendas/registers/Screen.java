/*
 * Gathers static helpers that act as a user on screens under Robolectric's paused main looper.
 * Each action that triggers UI work ends with idle() to run the queued main-thread tasks, while
 * waitFor keeps draining the queue and polling for results loaded on other threads. The dialog
 * helpers always work on the latest dialog Robolectric recorded, so they must be called right
 * after the action that shows it. next and back share lastStarted, so back can only answer the
 * screen that next opened most recently. value and count read the app database directly for
 * assertions.
 */
package com.lannotro.vendas.registers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.lannotro.vendas.VMApp;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

import app.sales.db.DatabaseHelper;

/** What a person does on the register screens: menu taps, row taps, dialog fields and buttons. */
final class Screen {

    private Screen() {
    }

    /** Runs the main thread's queue until {@code done} holds (list loaders run on their own threads). */
    static void waitFor(BooleanSupplier done) {
        // Sixty-second deadline. Each pass drains the main queue before testing the condition, so
        // callbacks that background loaders post get run.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // A 20 ms pause between passes lets the other threads make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait turns into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity activity, int itemId) {
        // Robolectric delivers the menu item to the activity's options handler; idle() then runs
        // anything it posted.
        Shadows.shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** Opens the screen that {@code from} has just asked to start, which must be a {@code type}. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // the queue of started screens is the whole program's: skip those the start asked for
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails when the queue ran out without a screen of that class, including when nothing was
        // started; the message then shows null.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        // Remembered so that back can deliver a result for this same request intent.
        lastStarted = intent;
        return com.lannotro.vendas.testing.AppStart.open(type, intent);
    }

    /**
     * The intent of the latest next call; it stays null until next first succeeds.
     */
    private static android.content.Intent lastStarted;

    /** Hands the result of the finished {@code child} (opened by {@link #next}) back to {@code from}. */
    static void back(Activity from, Activity child) {
        org.robolectric.shadows.ShadowActivity c = Shadows.shadowOf(child);
        // Passes the child's result code and intent, as set by its setResult, back to from as the
        // answer to lastStarted.
        Shadows.shadowOf(from).receiveResult(lastStarted, c.getResultCode(), c.getResultIntent());
        idle();
    }

    /** Taps row {@code position} of the list. */
    static void tapRow(AdapterView<?> list, int position) {
        // A fresh row view is built from the adapter, so rows can be tapped even if the list was
        // never laid out.
        View row = list.getAdapter().getView(position, null, list);
        // The item id comes from the adapter, as a real tap would pass it to the click listener.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The position of the first row whose view {@code textId} shows {@code text}. */
    static int rowWith(AdapterView<?> list, int textId, String text) {
        // Scans rows in adapter order and returns the first match, so duplicate texts yield the
        // lowest position; with no match an AssertionError is thrown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView t = row.findViewById(textId);
            // Rows that lack the requested view are passed over.
            if (t != null && text.equals(t.getText().toString())) return i;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the view {@code viewId} inside row {@code position}. */
    static void tapInRow(AdapterView<?> list, int position, int viewId) {
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
        idle();
    }

    /** Picks entry {@code index} of the latest list dialog. */
    static void choose(int index) {
        Dialog d = dialog();
        // Platform dialogs are clicked through their shadow; any other dialog is cast to the
        // AppCompat type and its list gets an item click with a null view and the index as id.
        if (d instanceof android.app.AlertDialog) Shadows.shadowOf((android.app.AlertDialog) d).clickOnItem(index);
        else ((androidx.appcompat.app.AlertDialog) d).getListView().performItemClick(null, index, index);
        idle();
    }

    /** Opens the row's overflow icon and picks {@code menuItemId} in the popup it shows. */
    static void rowMenu(AdapterView<?> list, int position, int iconId, int menuItemId) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(iconId).performClick();
        // The icon click must have shown a popup; the most recent popup Robolectric recorded is
        // used.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(menuItemId);
        // Calls the popup's listener directly with the item, rather than clicking a view inside
        // the popup.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    static Dialog dialog() {
        // Null when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog();
    }

    /** The text the latest dialog shows as its message. */
    static String message() {
        android.widget.TextView m = dialog().findViewById(android.R.id.message);
        // Null when the dialog has no standard message view, as with a custom layout.
        return m == null ? null : m.getText().toString();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the dialog's button ({@link DialogInterface#BUTTON_POSITIVE}, ...). */
    static void press(Dialog dialog, int which) {
        // Splits the dialog types the same way choose does.
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static void ok() {
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** The first column of the first row of a query on the program's database, or null. */
    static String value(String sql, Object... args) {
        String[] a = new String[args.length];
        // String.valueOf turns each argument into text, so numbers bind as strings and a null
        // argument binds as "null".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = DatabaseHelper.getInstance(VMApp.instance).getReadableDatabase().rawQuery(sql, a)) {
            // A query with no rows gives null; try-with-resources closes the cursor.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int count(String sql, Object... args) {
        // The sql argument is what follows "from": count("rotas where ds_rota=?", x) runs select
        // count(*) from rotas where ds_rota=?, which always yields one row for parseInt.
        return Integer.parseInt(value("select count(*) from " + sql, args));
    }
}
