/*
 * Robolectric test of the payments screen for the current month. One title has a payment and
 * another has none, so only the single recorded payment should be listed.
 */
package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanPagamentosActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.BillTitle;
import app.util.AppDate;

/** The payments of a month, as the finance panel's payments card (FinanView8Pagamentos) opens them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsInPeriodTest {

    @Test
    public void paymentsOfTheMonthAreListed() {
        AppStart.start();
        BillTitle t = Screens.receivable(Screens.client("Padaria Sol"), 200, 0);
        // Partial payment of 120 on a 200 title; the 90 title below gets no payment at all.
        Screens.payment(t, 120);
        Screens.receivable(Screens.client("Mercado Lua"), 90, 0);

        Intent intent = new Intent(VMApp.instance, FinanPagamentosActivity.class);
        intent.putExtra("grupo", "");
        intent.putExtra("navmode", 2);
        // The current time selects the current month, which is when Screens.payment dates the
        // payment.
        intent.putExtra("timeinmillis", new AppDate().date.getTime());
        FinanPagamentosActivity screen = AppStart.open(FinanPagamentosActivity.class, intent);
        Screens.settle();

        // Only payments are listed, so the unpaid 90 title does not appear.
        assertEquals(1, screen.listAdapter.getCount());
        assertEquals(120.0, screen.listAdapter.getPayment(0).settledAmount, 0.001);
    }
}
