/*
 * Shared steps for the stock tests. product registers a product through saveProduto, and tapRow
 * clicks a row of a list inside the latest dialog, chosen by its adapter item. press clicks a
 * button of either an AndroidX or a platform AlertDialog. Every clicking step idles the main
 * looper afterwards, so what the click posts has run before the test reads the database or the
 * screens.
 */
package com.lannotro.vendas.stock;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.lannotro.vendas.testing.Wait;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;

/** Steps of the stock and document tests: a product registered as the product screen saves it. */
final class Stock {

    private Stock() {
    }

    /** A product with reference {@code reference}, as the product screen saves it. */
    static Product product(DatabaseHelper dh, String reference, String description) {
        Product p = new Product();
        p.description = description;
        p.reference = reference;
        p.salePrice = 12.5;
        p.cost = 8;
        p.volume = 1;
        p.packSize = 1;
        // localCode comes from the current Customer, so this must run after AppStart.start has
        // gone through the first run.
        p.localCode = Customer.getInstance().customerId;
        dh.saveProduto(p, true);
        return p;
    }

    /** Taps the first row of the list {@code listId} in the dialog shown last whose item passes {@code which}. */
    static void tapRow(int listId, Predicate<Object> which) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        Wait.until(() -> list.getAdapter().getCount() > 0);
        // Rows are matched by their adapter item, not by position. The first match is clicked and
        // the rest are not examined; if nothing matches, the AssertionError fails the test.
        for (int row = 0; row < list.getAdapter().getCount(); row++)
            if (which.test(list.getAdapter().getItem(row))) {
                list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no such row");
    }

    /** Presses the button {@code which} of the dialog shown last. */
    static void press(int which) {
        press(ShadowDialog.getLatestDialog(), which);
    }

    /** Presses the button {@code which} of the dialog {@code d}. */
    static void press(Dialog d, int which) {
        // The two AlertDialog classes share no button API, so each is cast on its own; any other
        // kind of dialog ends in a ClassCastException.
        if (d instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        else
            ((android.app.AlertDialog) d).getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
