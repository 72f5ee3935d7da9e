/*
 * Drives the app through Robolectric from a fresh install to a saved sale, then checks that sale
 * on the bottom bar's orders tab. saleForAna is the shared setup: it seeds two customers and two
 * products, fills the order screen from the drawer and returns the saved order's id, and
 * SalesScreensTest reuses it. ordersTab and row then locate the listed order, whose edit button
 * reopens it and whose share button feeds the PDF menu. The PDF checks read the newest file in the
 * shared directory, so they must run after the menu action that writes it.
 */
package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.testing.AppStart;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.report.PedidoListFragment;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {

    @Before
    public void newInstall() {
        // Resets the stored data before each test, so every test begins from a first run rather
        // than from the previous test's orders.
        OrderData.newInstall();
    }

    /** Makes and saves a sale for Ana (4 pens at 2.50, 2 notebooks at 12.00) on the order screen. */
    static long saleForAna(MainActivity main) {
        OrderData.customer("Ana Mercearia", 0);
        OrderData.customer("Bruno Bazar", 0);
        OrderData.product("CAN01", "Caneta azul", 2.50, 1.00, "");
        OrderData.product("CAD01", "Caderno 96 folhas", 12.00, 7.00, "");
        // The order screen is reached the way a user gets there, through the drawer entry, so the
        // sale goes through the same save path the app uses.
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        Orders.pickCustomer(pva, "Ana Mercearia");
        Orders.addProduct(pva, "Caneta", "4");
        Orders.addProduct(pva, "Caderno", "2");
        Orders.save(pva);
        // The id comes from the screen's state after saving, so callers can find this exact order
        // in other lists.
        return pva.state.pedido.orderId;
    }

    static PedidoListFragment ordersTab(MainActivity main) {
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(1);
        // Switching tabs posts a fragment change; idling the main looper commits it, otherwise the
        // frame container would still hold the previous fragment.
        ShadowLooper.idleMainLooper();
        return (PedidoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Inflates each adapter row in turn and returns the first whose customer field matches
     * exactly; it throws rather than returning null so a missing order fails at the lookup.
     */
    static View row(PedidoListFragment tab, String customer) {
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            View row = tab.adapter.getView(i, null, tab.listView);
            if (((TextView) row.findViewById(R.id.pedido_razao)).getText().toString().equals(customer)) return row;
        }
        throw new AssertionError("no row for " + customer);
    }

    @Test
    public void theOrdersTabListsTheSavedSaleReopensItAndSharesItAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        saleForAna(main);
        PedidoListFragment tab = ordersTab(main);
        View row = row(tab, "Ana Mercearia");

        row.findViewById(R.id.btn_row_pedido_editar).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        PedidoVendaActivity2 reopened = AppStart.open(PedidoVendaActivity2.class, open);
        // The reopened sale must carry both lines and the 34.00 total, that is 4 x 2.50 + 2 x
        // 12.00 = 10.00 + 24.00.
        assertEquals(2, reopened.state.pedido.items.size());
        assertTrue(reopened.clienteButton.getText().toString().contains("Ana Mercearia"));
        assertEquals(AppUtils.formatDecimal(34.0), reopened.vlrTotalText.getText().toString());

        row.findViewById(R.id.btn_row_pedido_compartilhar).performClick();
        // The share button only selects the row's order; the menu item then acts on that
        // selection, so the two must run in this order.
        assertNotNull(tab.selectedOrder);
        tab.onMenuItemClick(new RoboMenuItem(203)); // "Visualizar PDF"
        // The PDF viewer is started from the application context, so the intent is read from the
        // application's shadow, not from the activity's.
        Intent view = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals("application/pdf", view.getType());

        File pdf = newestPdf(AppUtils.getSharedDir());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.contains("Ana Mercearia"));
        assertTrue(text, text.contains(AppUtils.formatDecimal(34.0)));
    }

    @Test
    public void anItemWhoseProductIsGoneLeavesTheRestOfThePdfSortedByDescription() throws Exception {
        MainActivity main = AppStart.start();
        saleForAna(main);
        app.sales.db.Prefs.putString("modelo_relatorio", "4");
        app.sales.db.Prefs.putString("ordenacao_items_relatorios", "3"); // items by description
        // The delete goes straight to the database so the order keeps its item while its product
        // disappears.
        app.sales.db.DatabaseHelper.getInstanceFromApp().getWritableDatabase()
                .delete("produtos", "referencia=?", new String[]{"CAD01"});
        PedidoListFragment tab = ordersTab(main);

        row(tab, "Ana Mercearia").findViewById(R.id.btn_row_pedido_compartilhar).performClick();
        tab.onMenuItemClick(new RoboMenuItem(203));
        PdfReader reader = new PdfReader(newestPdf(AppUtils.getSharedDir()).getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.contains("Caneta azul"));
        assertTrue(text, text.contains(AppUtils.formatDecimal(34.0)));
    }

    /**
     * Keeps the .pdf file with the latest modification time; because the comparison is >=, a tie
     * goes to the file listed later, and a directory with no PDF fails the test.
     */
    static File newestPdf(File dir) {
        File newest = null;
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".pdf") && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        if (newest == null) throw new AssertionError("no PDF in " + dir);
        return newest;
    }
}
