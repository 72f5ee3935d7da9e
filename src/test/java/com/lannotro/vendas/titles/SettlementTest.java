/*
 * Drives two settlement paths through the real screens under Robolectric and checks what reaches
 * the database. The first opens an overdue receivable from the forecast list, adds a 3% monthly
 * interest in the charges dialog, pays 100 of it and confirms, then reads back the title's balance
 * and status and the settlement row. The second turns the finance panel setting off, settles from
 * the older finance tab, whose pay button starts HomeLstTitulosBaixasFragment2 with an intent, and
 * matches the id in that activity's result against the saved row. Each test starts with
 * AppStart.start and makes its own client and title.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.drawer.HomeLstTitulosBaixasFragment2;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.report.FinanceFragment;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.RegistryStore;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    @Test
    public void overdueReceivableIsSettledInPartWithInterest() {
        AppStart.start();
        // 200 is the title value; by the other tests' convention that 0 is due today, 10 leaves it
        // 10 days overdue, which the interest assertion below relies on.
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 200, 10);
        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        // Row 0 is the only title listed; selecting it brings up tituloSheet, whose pay button is
        // read on the next line.
        Screens.tapRow((ListView) forecast.findViewById(R.id.lvTitulos), 0);
        Screens.tap(forecast.tituloSheet.getView().findViewById(R.id.btn_sheet_titulo_pagar));
        // The payment dialog is taken as the latest dialog Robolectric has shown; it stays open
        // while the charges dialog is used on top of it.
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();

        AlertDialog charges = (AlertDialog) Screens.tap(pay.findViewById(R.id.btn_acres_desc));
        // 3 is a monthly interest percentage: on 200 over 10 days it gives 200 × 0.03 × 10 / 30 =
        // 2.00, the vlr_juros checked at the end.
        Screens.numpad(charges.findViewById(R.id.tbxPercJuros), "3");
        charges.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 100 is less than the 202 owed, so this is a partial settlement.
        Screens.numpad(pay.findViewById(R.id.btn_vlr_pagar), "100");
        // OK asks for confirmation first; nothing is checked until its positive button is clicked
        // and Screens.settle has run.
        AlertDialog confirm = (AlertDialog) Screens.tap(pay.findViewById(R.id.ok));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        BillTitle after = db.loadTitulo(t.titleRowId);
        assertEquals(102.0, after.balance, 0.001); // 200 + 3% a month for 10 days (2.00) - 100
        // A partial payment leaves the title with status AB, the status WeekPeriodTest passes to
        // list pending titles.
        assertEquals("AB", after.status);
        // With no where clause, the query counts on this being the only settlement row in the
        // fresh database; the amount paid and the interest are stored in separate columns.
        Cursor c = db.getReadableDatabase().rawQuery("select vlr_baixa, vlr_juros from titulos_baixas", null);
        c.moveToFirst();
        assertEquals(100.0, c.getDouble(0), 0.001);
        assertEquals(2.0, c.getDouble(1), 0.001);
        c.close();
    }

    /** The older finance tab (the new panel turned off) settles a title on its own screen and hands back the settlement. */
    @Test
    public void financeTabSettlementIsSavedAndItsIdReturned() {
        MainActivity main = AppStart.start();
        // The setting is turned off before the tab is opened, so financeTab gives the older
        // FinanceFragment that the cast below expects.
        RegistryStore.writeBoolean(RegistryStore.RegistryKey.USA_PAINEL_FINANCEIRO_FRAGMENT, false);
        // Offset 0 means due today, so no interest is added and 80 is the whole value.
        BillTitle t = Screens.receivable(Screens.client("Mercado Lua"), 80, 0);
        FinanceFragment finance = (FinanceFragment) Screens.financeTab(main);
        // Pending work is run before row 0 is tapped, so the list already holds the new title.
        Screens.settle();
        Screens.tapRow(finance.listView, 0);
        Screens.tap(finance.navegacaoSheet.getView().findViewById(R.id.btn_sheet_titulo_pagar));
        // Here the pay button starts an activity instead of showing a dialog; Robolectric only
        // records the intent, so the test opens that activity itself.
        Intent it = shadowOf(main).getNextStartedActivity();
        HomeLstTitulosBaixasFragment2 pay = AppStart.open(HomeLstTitulosBaixasFragment2.class, it);

        Screens.numpad(pay.findViewById(R.id.btn_vlr_pagar), "80");
        Screens.tap(pay.findViewById(R.id.ok));

        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The new settlement's id comes back under the extra idbaixa; the fallback 0 would match
        // no row, making the count check fail.
        long id = shadowOf(pay).getResultIntent().getLongExtra("idbaixa", 0);
        Cursor c = DatabaseHelper.getInstance(VMApp.instance).getReadableDatabase().rawQuery(
                "select idtitulo, vlr_baixa from titulos_baixas where idbaixa = ?", new String[] {String.valueOf(id)});
        // Exactly one row has that id, linked to this title and paid in full.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(t.titleRowId, c.getLong(0));
        assertEquals(80.0, c.getDouble(1), 0.001);
        c.close();
    }
}
