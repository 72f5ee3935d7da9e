package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    @Test
    public void overdueReceivableIsSettledInPartWithInterest() {
        AppStart.start();
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 200, 10);
        FinanTitulosPrevistoActivity2 forecast = Screens.forecast(t);
        Screens.tapRow((ListView) forecast.findViewById(R.id.lvTitulos), 0);
        Screens.tap(forecast.tituloSheet.getView().findViewById(R.id.btn_sheet_titulo_pagar));
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();

        AlertDialog charges = (AlertDialog) Screens.tap(pay.findViewById(R.id.btn_acres_desc));
        Screens.numpad(charges.findViewById(R.id.tbxPercJuros), "3");
        charges.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.numpad(pay.findViewById(R.id.btn_vlr_pagar), "100");
        AlertDialog confirm = (AlertDialog) Screens.tap(pay.findViewById(R.id.ok));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        BillTitle after = db.loadTitulo(t.titleRowId);
        assertEquals(102.0, after.balance, 0.001); // 200 + 3% a month for 10 days (2.00) - 100
        assertEquals("AB", after.status);
        Cursor c = db.getReadableDatabase().rawQuery("select vlr_baixa, vlr_juros from titulos_baixas", null);
        c.moveToFirst();
        assertEquals(100.0, c.getDouble(0), 0.001);
        assertEquals(2.0, c.getDouble(1), 0.001);
        c.close();
    }
}
