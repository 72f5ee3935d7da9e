package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialogs.EnvioEmailDialog;
import app.report.PedidoListFragment;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/** The orders tab: filter, delete, and sharing an order as XLS, CSV and JSON attachments. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabActionsTest {

    @Before
    public void newInstall() {
        OrderData.newInstall();
    }

    /** Ana's sale (OrdersTabTest) and a second one for Bruno. */
    private static void twoSales(MainActivity main) {
        OrdersTabTest.saleForAna(main);
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        Orders.pickCustomer(pva, "Bruno Bazar");
        Orders.addProduct(pva, "Caneta", "10");
        Orders.save(pva);
    }

    @Test
    public void filterByCustomerNameShowsOnlyHisOrders() {
        MainActivity main = AppStart.start();
        twoSales(main);
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);
        int all = tab.adapter.getCount(); // with the first run's sample order
        assertTrue(all >= 2);

        tab.onOptionsItemSelected(new RoboMenuItem(PedidoListFragment.MENU_FILTRAR));
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) filter.findViewById(R.id.txt_filtro_nome_cli)).setText("Bruno");
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tab.adapter.getCount());
        OrdersTabTest.row(tab, "Bruno Bazar");

        tab.onOptionsItemSelected(new RoboMenuItem(PedidoListFragment.MENU_LIMPAR_FILTRO));
        assertEquals(all, tab.adapter.getCount());
    }

    @Test
    public void deleteFromTheRowOptionsRemovesTheOrder() {
        MainActivity main = AppStart.start();
        long id = OrdersTabTest.saleForAna(main);
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);
        int before = tab.adapter.getCount();
        OrdersTabTest.row(tab, "Ana Mercearia").findViewById(R.id.btn_row_pedido_opcoes).performClick();
        tab.onMenuItemClick(new RoboMenuItem(R.id.act_pedido_apagar));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(DatabaseHelper.getInstance(main).readPedido(null, id));
        assertEquals(before - 1, tab.adapter.getCount());
    }

    @Test
    public void emailShareAttachesTheOrderAsXlsCsvAndJson() {
        MainActivity main = AppStart.start();
        OrdersTabTest.saleForAna(main);
        // the e-mail settings: attach XLS, CSV and JSON instead of the PDF
        EnvioEmailDialog settings = new EnvioEmailDialog(main, null);
        settings.anexaPdfCheck.setChecked(false);
        settings.anexaExcelCheck.setChecked(true);
        settings.anexaCsvCheck.setChecked(true);
        settings.anexaJsonCheck.setChecked(true);
        settings.onConfirmListener.onClick(null);

        PedidoListFragment tab = OrdersTabTest.ordersTab(main);
        OrdersTabTest.row(tab, "Ana Mercearia").findViewById(R.id.btn_row_pedido_compartilhar).performClick();
        tab.onMenuItemClick(new RoboMenuItem(210)); // "Compartilhar plus": e-mail with attachments
        AlertDialog who = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        who.getListView().setItemChecked(0, true); // the customer
        who.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri u : files) names.add(u.getLastPathSegment());
        assertEquals(names.toString(), 3, names.size());
        assertTrue(names.get(0), names.get(0).endsWith(".xls"));
        assertTrue(names.get(1), names.get(1).endsWith(".csv"));
        assertTrue(names.get(2), names.get(2).endsWith(".json"));
        for (String n : names) {
            File f = new File(AppUtils.getSharedDir(), n);
            assertTrue(n, f.length() > 0);
        }
        String csv = read(new File(AppUtils.getSharedDir(), names.get(1)));
        assertTrue(csv, csv.contains("Caneta azul"));
        String json = read(new File(AppUtils.getSharedDir(), names.get(2)));
        assertTrue(json, json.contains("Ana Mercearia") && json.contains("CAD01"));
    }

    private static String read(File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
