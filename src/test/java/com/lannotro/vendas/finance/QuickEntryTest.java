/*
 * Books an income of 90.00 and an expense of 25.00 through the drawer's highlighted shortcut
 * items, then checks that the first account's balance ends at 65.00. quick finds an item by its
 * key, calls its click listener directly, fills the description and value fields of the entry
 * dialog and presses the positive button.
 */
package com.lannotro.vendas.finance;

import com.lannotro.vendas.testing.Wait;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.CommonUtils;
import app.drawer.menu.ShortcutItem;
import app.sales.db.DatabaseHelper;

/** The drawer's highlighted "lançar receita" / "lançar despesa" items book straight into an account. */
@RunWith(RobolectricTestRunner.class)
public class QuickEntryTest {

    @Test
    public void highlightedIncomeAndExpenseItemsBookIntoTheAccount() {
        MainActivity main = AppStart.start();
        quick(main, "TransactionR", "Venda", "90.00");
        quick(main, "TransactionD", "Luz", "25.00");
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // After the income alone the balance is 90. Waiting until it differs lets the expense's
        // save land before the exact check: 90 - 25 = 65.
        Wait.until(() -> CommonUtils.getAccountBalance(db, db.getContas().get(0).id, false) != 90.0);
        assertEquals(65.0, CommonUtils.getAccountBalance(db, db.getContas().get(0).id, false), 0.001);
    }

    private static void quick(MainActivity main, String key, String text, String value) {
        for (ShortcutItem item : main.drawerPresenter.getHighlightedItems()) {
            if (!item.key.equals(key)) continue;
            // The listener is called directly, so a bare View serves as the clicked view.
            item.clickListener.onClick(new View(main));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The value field is filled after the dialog opens. Waiting until it holds text keeps
            // that fill from landing on top of the values set below.
            Wait.until(() -> ((EditText) dialog.findViewById(R.id.edt_conta_lanc_valor)).getText().length() > 0);
            ((EditText) dialog.findViewById(R.id.edt_conta_lanc_desc)).setText(text);
            ((EditText) dialog.findViewById(R.id.edt_conta_lanc_valor)).setText(value);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog closes once the entry is accepted, so this wait only ends if the input
            // was taken.
            Wait.until(() -> !dialog.isShowing());
            return;
        }
        // Reached only when no highlighted item has the key, so a missing shortcut fails the test
        // with its key in the message.
        throw new AssertionError("no highlighted item " + key);
    }
}
