/*
 * Robolectric tests that edit and delete a payment recorded on a receivable. Each test seeds a
 * client, a title and a partial payment through Screens, opens the finance screen as an activity,
 * and taps through its sheet and dialogs. It then checks the database tables directly, not the
 * screen text.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;

/** A payment made is altered (AlterarBaixaDialog) and removed (TitulosBaixas2Activity.showDeleteDialog). */
@RunWith(RobolectricTestRunner.class)
public class AlterPaymentTest {

    @Test
    public void dateOfAPaymentIsAltered() {
        AppStart.start();
        // Title of 200 due today, with a payment of 120 recorded against it.
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 200, 0);
        Screens.payment(t, 120);
        // The same extras Screens.receivables builds, but with status "QT" so the list shows the
        // title this test has just paid on.
        Intent intent = new Intent(VMApp.instance, FinanTitulosEfetuadosPendentesActivity.class)
                .putExtra("grupo", "").putExtra("tipo", "R").putExtra("status", "QT")
                .putExtra("navmode", 2).putExtra("timeinmillis", t.dueDate.date.getTime());
        FinanTitulosEfetuadosPendentesActivity paid = AppStart.open(FinanTitulosEfetuadosPendentesActivity.class, intent);
        Screens.settle();
        Screens.tapRow((ListView) paid.findViewById(R.id.lvTitulos), 0);
        // Row 0 is the only title listed; tapping it shows baixaSheet, whose button opens the edit
        // dialog returned by Screens.tap.
        AlertDialog alter = (AlertDialog) Screens.tap(paid.baixaSheet.getView().findViewById(R.id.btn_sheet_alterar_baixa));
        // DatePicker months are zero-based, so month index 0 is why the expected string below has
        // 01 as its month.
        datePicker(alter.getWindow().getDecorView()).updateDate(2026, 0, 5);
        alter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // substr keeps the first ten characters of dt_baixa, the yyyy-MM-dd part, so the time of
        // day does not affect the check.
        Cursor c = DatabaseHelper.getInstance(VMApp.instance).getReadableDatabase()
                .rawQuery("select substr(dt_baixa,1,10) from titulos_baixas", null);
        c.moveToFirst();
        assertEquals("2026-01-05", c.getString(0));
        c.close();
    }

    @Test
    public void paymentIsRemovedAndTheBalanceComesBack() {
        AppStart.start();
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 200, 0);
        Screens.payment(t, 120);
        // The forecast screen opens on the title's month, and row 0 is the title.
        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        Screens.tapRow((ListView) forecast.findViewById(R.id.lvTitulos), 0);
        Dialog payments = Screens.tap(forecast.tituloSheet.getView().findViewById(R.id.btn_sheet_pagamentos));
        ListView list = payments.findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        // The row's avatar opens a PopupMenu; the listener is called directly with the menu's
        // second item, which shows the confirmation dialog accepted below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_row_avatar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Screens.settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        // With the 120 payment deleted, the balance goes back to the full 200.
        assertEquals(200.0, db.loadTitulo(t.titleRowId).balance, 0.001);
        Cursor c = db.getReadableDatabase().rawQuery("select count(*) from titulos_baixas", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        // The dialog's list is the same adapter instance, so it has to drop the deleted row as
        // well.
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Depth-first search of the view tree; returns the first DatePicker found or null when there
     * is none.
     */
    static DatePicker datePicker(View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DatePicker d = datePicker(((ViewGroup) v).getChildAt(i));
                if (d != null) return d;
            }
        return null;
    }
}
