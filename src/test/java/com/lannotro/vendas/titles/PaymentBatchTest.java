/*
 * Robolectric tests of batch settlement. Titles are chosen on the open receivables list with a
 * long press and further taps, then the execute menu action opens PaymentBatchDialog, which
 * settles them either today or on the due date.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Prefs;

/** Settling many open titles at once: selection on the open titles screen, then PaymentBatchDialog. */
@RunWith(RobolectricTestRunner.class)
public class PaymentBatchTest {

    @Test
    public void selectedTitlesAreSettledTogetherToday() {
        AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        // Every title uses the first active payment method of the current customer.
        long charge = db.listFormasCobrancaAtivo(Customer.getInstance().customerId, "").get(0).id;
        BillTitle a = Screens.receivable(Screens.client("Padaria Sol"), 150, 0, charge);
        BillTitle b = Screens.receivable(Screens.client("Mercado Lua"), 60, 0, charge);
        BillTitle c = Screens.receivable(Screens.client("Bar do Zé"), 40, 0, charge);

        FinanTitulosEfetuadosPendentesActivity open = Screens.receivables("AB", a);
        ListView list = open.findViewById(R.id.lvTitulos);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is added with a tap below, so two of the three titles are selected; which rows
        // hold which title is not assumed.
        open.itemLongClickListener.onItemLongClick(list, null, 0, 0); // a long press starts the selection
        Screens.tapRow(list, 1);
        shadowOf(open).clickMenuItem(R.id.action_executar);
        Screens.settle();
        Dialog batch = ShadowDialog.getLatestDialog();
        batch.findViewById(R.id.rb_pagar_hoje).performClick();
        batch.findViewById(R.id.ok).performClick();
        Screens.settle();

        // Counts titles fully settled (balance 0, status "QT"), so the check does not depend on
        // row order.
        int settled = 0;
        for (BillTitle t : new BillTitle[]{a, b, c}) {
            BillTitle after = db.loadTitulo(t.titleRowId);
            if (after.balance == 0 && "QT".equals(after.status)) settled++;
        }
        assertEquals(2, settled);
        // The settled rows leave the open list, leaving one.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void settledOnTheDueDateChargesNoFineOrInterest() {
        AppStart.start();
        // A fine of 2 and monthly interest of 3 are set, so a charge of 0 shows the due-date
        // option skips them.
        Prefs.putString("perc_multa", "2");
        Prefs.putString("perc_juros_mes", "3");
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        long charge = db.listFormasCobrancaAtivo(Customer.getInstance().customerId, "").get(0).id;
        // Title of 100 due 10 days ago, so paying today would be late.
        BillTitle a = Screens.receivable(Screens.client("Padaria Sol"), 100, 10, charge);

        FinanTitulosEfetuadosPendentesActivity open = Screens.receivables("AB", a);
        ListView list = open.findViewById(R.id.lvTitulos);
        open.itemLongClickListener.onItemLongClick(list, null, 0, 0);
        shadowOf(open).clickMenuItem(R.id.action_executar);
        Screens.settle();
        Dialog batch = ShadowDialog.getLatestDialog();
        batch.findViewById(R.id.rb_pagar_vencim).performClick();
        batch.findViewById(R.id.ok).performClick();
        Screens.settle();

        PaymentSettlement paid = db.getBaixas(a.titleRowId).get(0);
        // The whole 100 is settled with no fine or interest on top.
        assertEquals(100.0, paid.settledAmount, 0.001);
        assertEquals(0.0, paid.interestAmount + paid.fineAmount, 0.001);
    }
}
