/*
 * Enters parcelled receivables and payables through the finance tab's installments dialog and
 * checks, with raw SQL, the rows written to the titulos table. openInstallments and confirm
 * bracket each test: the first picks the kind, the parcelled option and a client, the second sets
 * the title number and accepts the confirmation. Field values go in through Screens.numpad, and
 * the last test presses the numpad's own keys to check its arithmetic.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class InstallmentsTest {

    @Test
    public void receivableInThreeInstallmentsIsAdded() {
        Dialog d = openInstallments("Mercado Bom Preço", R.id.rb_receita);
        Screens.numpad(d.findViewById(R.id.txt_qtde_parcelas), "3");
        Screens.numpad(d.findViewById(R.id.txt_vlr_total), "300");
        confirm(d, "Venda 12");

        // The counts assume titulos holds only the rows this test added.
        Cursor c = DatabaseHelper.getInstance(VMApp.instance).getReadableDatabase().rawQuery(
                "select tipo, count(*), sum(vlr_titulo) from titulos", null);
        c.moveToFirst();
        // tipo "R" marks the receivable; its 3 rows add up to the 300 total.
        assertEquals("R", c.getString(0));
        assertEquals(3, c.getInt(1));
        assertEquals(300.0, c.getDouble(2), 0.001);
        c.close();
    }

    @Test
    public void payableFromTheSecondOfFourInstallmentsRepeatsTheInstallmentValue() {
        Dialog d = openInstallments("Distribuidora Norte", R.id.rb_despesa);
        // Starting at installment 2 of 4 creates rows 2, 3 and 4 only, each at the 150 installment
        // value, with tot_parc kept at 4.
        Screens.numpad(d.findViewById(R.id.txt_parc_ini), "2");
        Screens.numpad(d.findViewById(R.id.txt_qtde_parcelas), "4");
        Screens.numpad(d.findViewById(R.id.txt_vlr_parcela), "150");
        confirm(d, "Aluguel");

        Cursor c = DatabaseHelper.getInstance(VMApp.instance).getReadableDatabase().rawQuery(
                "select tipo, nro_parc, tot_parc, vlr_titulo from titulos order by nro_parc", null);
        assertEquals(3, c.getCount());
        // n is the nro_parc expected on each row, since the rows come ordered by it.
        for (int n = 2; c.moveToNext(); n++) {
            assertEquals("P", c.getString(0));
            assertEquals(n, c.getInt(1));
            assertEquals(4, c.getInt(2));
            assertEquals(150.0, c.getDouble(3), 0.001);
        }
        c.close();
    }

    @Test
    public void changingTheCountAfterTheInstallmentValueKeepsThatValue() {
        Dialog d = openInstallments("Padaria Central", R.id.rb_receita);
        // The installment value goes in before the count; 2 × 1250.5 = 2501.0 shows the value is
        // kept rather than worked out again when the count changes.
        Screens.numpad(d.findViewById(R.id.txt_vlr_parcela), "1250.5");
        Screens.numpad(d.findViewById(R.id.txt_qtde_parcelas), "2");
        confirm(d, "Venda 13");

        Cursor c = DatabaseHelper.getInstance(VMApp.instance).getReadableDatabase().rawQuery(
                "select count(*), sum(vlr_titulo) from titulos", null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        assertEquals(2501.0, c.getDouble(1), 0.001);
        c.close();
    }

    @Test
    public void numpadOperatorsWorkOutTheTotal() {
        MainActivity main = AppStart.start();
        Screens.client("Loja Sul");
        Fragment finance = Screens.financeTab(main);
        Dialog d = Screens.tap(finance.getView().findViewById(R.id.fab_parcelamento));
        d.findViewById(R.id.rb_parcelada).performClick();
        // Tapping the total field opens the numpad as its own dialog.
        Dialog pad = Screens.tap(d.findViewById(R.id.txt_vlr_total));
        // Keys 1, 2, ×, 3, +, 4, = give 12 × 3 = 36, then 36 + 4 = 40.
        for (int id : new int[] {R.id.btnOne, R.id.btnTwo, R.id.btnMultiply, R.id.btnThree, R.id.btnPlus,
                R.id.btnFour, R.id.btnEquals}) {
            pad.findViewById(id).performClick();
        }
        pad.findViewById(R.id.ratingSubmitButton).performClick();
        Screens.settle();

        // formatDecimal gives the expected 40 in the app's own number format.
        assertEquals(AppUtils.formatDecimal(40), ((TextView) d.findViewById(R.id.txt_vlr_total)).getText().toString());
    }

    /** Opens the installments dialog from the finance tab as a parcelled entry of the given kind for a new client. */
    private static Dialog openInstallments(String client, int kind) {
        MainActivity main = AppStart.start();
        Screens.client(client);
        Fragment finance = Screens.financeTab(main);
        Dialog d = Screens.tap(finance.getView().findViewById(R.id.fab_parcelamento));
        // kind is one of the radio ids the tests pass, rb_receita or rb_despesa.
        d.findViewById(kind).performClick();
        d.findViewById(R.id.rb_parcelada).performClick();
        // The first client in the list is the one created just above.
        Screens.pickFirstClient(d.findViewById(R.id.btn_dlg_cli_for));
        return d;
    }

    private static void confirm(Dialog d, String number) {
        ((EditText) d.findViewById(R.id.edtNumeroTit)).setText(number);
        AlertDialog confirm = (AlertDialog) Screens.tap(d.findViewById(R.id.confirmSubmitButton));
        // Accepting the confirmation writes the titles; settle waits for that before the caller
        // queries.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }
}
