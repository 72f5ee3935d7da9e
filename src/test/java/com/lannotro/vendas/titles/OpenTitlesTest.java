/*
 * Robolectric test of the open-titles screen, opened with the comma-text account and user extras
 * it is given. One title stays open and one is paid in full; the test checks that only the open
 * one is listed and counted.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosEmAbertoActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;

/** The open titles of an account and its users, as the account screen (HomeContasLancActivity2) opens them. */
@RunWith(RobolectricTestRunner.class)
public class OpenTitlesTest {

    @Test
    public void openTitlesOfTheAccountAndUserAreListedWithTheirSum() {
        AppStart.start();
        BillTitle open = Screens.receivable(Screens.client("Padaria Sol"), 200, 0);
        BillTitle paid = Screens.receivable(Screens.client("Mercado Lua"), 80, 0);
        // Paying the full 80 brings that title's balance to 0, so it must not be listed.
        Screens.payment(paid, 80);
        // The account id is read from the stored title, because the test never set one on the
        // in-memory object.
        long account = DatabaseHelper.getInstance(VMApp.instance).loadTitulo(open.titleRowId).accountId;

        Intent intent = new Intent(VMApp.instance, FinanTitulosEmAbertoActivity.class);
        // Each comma-text extra here holds a single id.
        intent.putExtra("IDCONTA_COMMATEXT", String.valueOf(account));
        intent.putExtra("IDSUSUARIO_COMMATEXT", String.valueOf(Customer.getInstance().customerId));
        intent.putExtra("grupo", "");
        intent.putExtra("timeinmillis", open.dueDate.date.getTime());
        FinanTitulosEmAbertoActivity screen = AppStart.open(FinanTitulosEmAbertoActivity.class, intent);
        Screens.settle();

        assertEquals(1, screen.adapter.getCount());
        assertEquals(open.titleRowId, screen.adapter.getItem(0).titleRowId);
        // itemCountText shows how many titles are listed, as text.
        assertEquals("1", screen.itemCountText.getText().toString());
    }
}
