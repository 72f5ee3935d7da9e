/*
 * Exercises the title dialog three ways under Robolectric: editing an existing receivable from the
 * forecast sheet, adding a payable with the finance tab's plus button, and moving a title to
 * another account from the forecast sheet. Each test makes its data, drives the dialogs with
 * Screens.tap and the two private helpers, then reads the result back through DatabaseHelper.
 * dueDate and save hold the steps the first two tests share: picking a date in the
 * DatePickerDialog and confirming the save.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;

/** The title dialog (ReceivableDialog) edits and adds a title; the forecast screen moves one to another account. */
@RunWith(RobolectricTestRunner.class)
public class TitleDialogTest {

    @Test
    public void titleIsEditedFromTheForecast() {
        AppStart.start();
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 200, 0);
        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        Screens.tapRow((ListView) forecast.findViewById(R.id.lvTitulos), 0);
        Dialog d = Screens.tap(forecast.tituloSheet.getView().findViewById(R.id.btn_sheet_titulo_alterar));
        ((EditText) d.findViewById(R.id.edtVlrTit)).setText("350");
        ((EditText) d.findViewById(R.id.edtVlrSaldo)).setText("350");
        // Months are zero-based as in DatePicker, so 2026, 2, 15 reads back as 2026-03-15.
        dueDate(d, 2026, 2, 15);
        save(d);

        BillTitle after = DatabaseHelper.getInstance(VMApp.instance).loadTitulo(t.titleRowId);
        assertEquals(350.0, after.totalValue, 0.001);
        assertEquals("2026-03-15", after.dueDate.toDateString());
    }

    @Test
    public void titleIsAddedWithTheFinanceTabsPlus() {
        MainActivity main = AppStart.start();
        Screens.client("Mercado Lua");
        // The plus button of the finance tab opens the dialog empty, for a new title.
        Dialog d = Screens.tap(Screens.financeTab(main).getView().findViewById(R.id.fab_incluir_parcela));
        // Choosing the expense option makes the title a payable, stored with tipo P.
        d.findViewById(R.id.rb_despesa).performClick();
        // The first entry is the only client saved, the Mercado Lua made above.
        Screens.pickFirstClient(d.findViewById(R.id.btn_dlg_cli_for));
        ((EditText) d.findViewById(R.id.edtNumeroTit)).setText("Frete");
        ((EditText) d.findViewById(R.id.edtVlrTit)).setText("80");
        // Month 4, zero-based, is May, hence the 2026-05-10 checked below.
        dueDate(d, 2026, 4, 10);
        save(d);

        Cursor c = DatabaseHelper.getInstance(VMApp.instance).getReadableDatabase().rawQuery(
                "select tipo, numero, vlr_titulo, vlr_saldo, substr(dt_vencim,1,10) from titulos", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("P", c.getString(0));
        assertEquals("Frete", c.getString(1));
        assertEquals(80.0, c.getDouble(2), 0.001);
        assertEquals(80.0, c.getDouble(3), 0.001);
        assertEquals("2026-05-10", c.getString(4));
        c.close();
    }

    @Test
    public void titleIsMovedToAnotherAccountFromTheForecast() {
        AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        Conta banco = new Conta();
        banco.nome = "Banco";
        // saveConta must fill banco.id, since it is compared with the title's accountId at the
        // end.
        db.saveConta(banco);
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 200, 0);
        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        Screens.tapRow((ListView) forecast.findViewById(R.id.lvTitulos), 0);
        AlertDialog choice = (AlertDialog) Screens.tap(forecast.tituloSheet.getView().findViewById(R.id.btn_sheet_mover_conta));
        // Row 0 of the account choice is expected to be Banco; a confirmation dialog follows, and
        // the move is confirmed there.
        Screens.tapRow(choice.getListView(), 0);
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirmSubmitButton));

        assertEquals(banco.id, db.loadTitulo(t.titleRowId).accountId);
    }

    /**
     * Opens the date picker from the due date field, sets the date and accepts it; updateDate
     * takes a zero-based month, so callers pass one less than the calendar month.
     */
    private static void dueDate(Dialog d, int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) Screens.tap(d.findViewById(R.id.edtDtVencimTit));
        picker.updateDate(year, month, day);
        Screens.tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /** Saves the title dialog and confirms "Salvar". */
    private static void save(Dialog d) {
        Dialog confirm = Screens.tap(d.findViewById(R.id.titSubmitButton));
        Screens.tap(confirm.findViewById(R.id.confirmSubmitButton));
    }
}
