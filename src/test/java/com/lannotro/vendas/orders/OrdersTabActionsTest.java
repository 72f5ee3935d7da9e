package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.CheckBox;

import com.lannotro.vendas.drawer.HomeLstEnvioEmailsFragment;
import com.lannotro.vendas.drawer.HomeLstGrupoPDFActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.reports.Reports;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.StandInServerRule;
import com.lannotro.vendas.testing.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.report.PedidoListFragment;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Profile;
import app.util.AppUtils;

/** The orders tab: filter, delete, sharing an order as XLS, CSV and JSON attachments, and e-mailing its orders or joining them in one PDF. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabActionsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void newInstall() {
        OrderData.newInstall();
    }

    /** Ana's sale (OrdersTabTest) and a second one for Bruno; returns Ana's order id. */
    public static long twoSales(MainActivity main) {
        // Reuses OrdersTabTest's sale for Ana, then saves a ten-pen sale for Bruno through the
        // same drawer entry.
        long ana = OrdersTabTest.saleForAna(main);
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        Orders.pickCustomer(pva, "Bruno Bazar");
        Orders.addProduct(pva, "Caneta", "10");
        Orders.save(pva);
        return ana;
    }

    /** Taps the tab's menu item and returns the screen it starts, checking it got the ids of the listed orders. */
    private static Intent startedWithListedOrders(MainActivity main, PedidoListFragment tab, int menuId) {
        // The menu item goes straight to the fragment's handler, and the activity it starts is
        // taken from the main activity's shadow.
        tab.onOptionsItemSelected(new RoboMenuItem(menuId));
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        List<String> listed = new ArrayList<>();
        // The expected list is the adapter's item ids as strings, in list order, and the started
        // screen must get exactly this list under fetchList.
        for (int i = 0; i < tab.adapter.getCount(); i++) listed.add(String.valueOf(tab.adapter.getItemId(i)));
        assertEquals(listed, started.getStringArrayListExtra("fetchList"));
        return started;
    }

    @Test
    public void filterByCustomerNameShowsOnlyHisOrders() {
        MainActivity main = AppStart.start();
        twoSales(main);
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);
        int all = tab.adapter.getCount(); // with the first run's sample order
        // There are at least Ana's and Bruno's sales.
        assertTrue(all >= 2);

        tab.onOptionsItemSelected(new RoboMenuItem(PedidoListFragment.MENU_FILTRAR));
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) filter.findViewById(R.id.txt_filtro_nome_cli)).setText("Bruno");
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The name filter "Bruno" must leave a single row, which is then looked up by Bruno
        // Bazar's name.
        assertEquals(1, tab.adapter.getCount());
        OrdersTabTest.row(tab, "Bruno Bazar");

        tab.onOptionsItemSelected(new RoboMenuItem(PedidoListFragment.MENU_LIMPAR_FILTRO));
        // Clearing the filter must bring back the same count as before it.
        assertEquals(all, tab.adapter.getCount());
    }

    @Test
    public void deleteFromTheRowOptionsRemovesTheOrder() {
        MainActivity main = AppStart.start();
        long id = OrdersTabTest.saleForAna(main);
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);
        int before = tab.adapter.getCount();
        OrdersTabTest.row(tab, "Ana Mercearia").findViewById(R.id.btn_row_pedido_opcoes).performClick();
        // The options button is clicked first, then the delete item is passed to the fragment's
        // handler as the popup would pass it.
        tab.onMenuItemClick(new RoboMenuItem(R.id.act_pedido_apagar));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper for one second so the confirmed delete and the list reload have
        // run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(DatabaseHelper.getInstance(main).readPedido(null, id));
        // The order is gone from the database and the list is one row shorter.
        assertEquals(before - 1, tab.adapter.getCount());
    }

    @Test
    public void emailShareAttachesTheOrderAsXlsCsvAndJson() {
        MainActivity main = AppStart.start();
        OrdersTabTest.saleForAna(main);
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);
        // the tab's e-mail settings (EnvioEmailDialog): attach XLS, CSV and JSON instead of the PDF
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_enviar_email_config));
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) settings.findViewById(R.id.chk_anexa_pdf)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.chk_anexa_excel)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_anexa_csv)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_anexa_json)).setChecked(true);
        // The saved settings apply to the share made below.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        OrdersTabTest.row(tab, "Ana Mercearia").findViewById(R.id.btn_row_pedido_compartilhar).performClick();
        tab.onMenuItemClick(new RoboMenuItem(210)); // "Compartilhar plus": e-mail with attachments
        AlertDialog who = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Only the first entry is checked as a recipient.
        who.getListView().setItemChecked(0, true); // the customer
        who.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent inside the chooser carries the attachments as a list of Uris under
        // EXTRA_STREAM.
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri u : files) names.add(u.getLastPathSegment());
        // Three files are expected, in the order XLS, CSV, JSON, and each must be non-empty in the
        // shared folder.
        assertEquals(names.toString(), 3, names.size());
        assertTrue(names.get(0), names.get(0).endsWith(".xls"));
        assertTrue(names.get(1), names.get(1).endsWith(".csv"));
        assertTrue(names.get(2), names.get(2).endsWith(".json"));
        for (String n : names) {
            File f = new File(AppUtils.getSharedDir(), n);
            assertTrue(n, f.length() > 0);
        }
        // The CSV holds the product description, and the JSON holds the customer and the product
        // code CAD01 from Ana's sale.
        String csv = read(new File(AppUtils.getSharedDir(), names.get(1)));
        assertTrue(csv, csv.contains("Caneta azul"));
        String json = read(new File(AppUtils.getSharedDir(), names.get(2)));
        assertTrue(json, json.contains("Ana Mercearia") && json.contains("CAD01"));
    }

    @Test
    public void theTabEmailsItsOrdersWithThePdfNamedAfterTheOrder() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        // Ana's order is read back so its number can be checked in the attachment name.
        Order2 ana = dh.readPedido(null, twoSales(main));
        Profile represented = AppUtils.getActiveProfile();
        represented.email = "vendas@representada.com.br";
        // Addresses for the represented profile and for Ana's company are saved before the e-mail
        // screen loads.
        dh.savePerfil(represented);
        Company2 c = dh.getEmpresa(ana.companyId);
        c.email = "compras@ana.com.br";
        dh.saveCompany(c);
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);

        HomeLstEnvioEmailsFragment screen = AppStart.open(HomeLstEnvioEmailsFragment.class,
                startedWithListedOrders(main, tab, R.id.action_enviar_email_pedido));
        // The e-mail screen's list fills after it opens and must reach the tab's row count.
        Wait.until(() -> screen.adapter.getCount() == tab.adapter.getCount());
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_enviar_email_config);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) settings.findViewById(R.id.chk_anexa_pdf)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_envio_empresa)).setChecked(true);
        // The first row object is kept so that the reload after saving shows up as a different
        // object in that slot.
        app.listener.OrderEmail loaded = screen.adapter.getItem(0);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the list is loaded again for the new settings; the first load may already hold the customers' addresses
        Wait.until(() -> screen.adapter.getItem(0) != loaded);
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_selecionar_todos_emails);
        // All rows are selected before sending, and the confirmation dialog is accepted on the
        // next line.
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_enviar_email_pedido);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !server.records("mail").isEmpty());

        JSONObject mail = server.records("mail").get(0);
        // With sending to the company checked, the first recipient is Ana's company address.
        assertEquals("compras@ana.com.br", mail.getJSONArray("to").getJSONObject(0).getString("email"));
        JSONObject pdf = mail.getJSONArray("attachments").getJSONObject(0);
        // The PDF attachment is named Pedido_ followed by the order number.
        assertEquals("Pedido_" + ana.orderNumber + ".pdf", pdf.getString("name"));
        // The content is Base64, and decoding it as ISO-8859-1 keeps each byte as one character,
        // so the text must start with the PDF signature %PDF.
        assertTrue(new String(Base64.decode(pdf.getString("content"), Base64.DEFAULT), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void theRepresentedCopyCheckedInTheSettingsKeepsTheRepresentedAddress() {
        MainActivity main = AppStart.start();
        Profile represented = AppUtils.getActiveProfile();
        represented.email = "vendas@representada.com.br";
        DatabaseHelper.getInstance(main).savePerfil(represented);
        HomeLstEnvioEmailsFragment screen = AppStart.open(HomeLstEnvioEmailsFragment.class,
                new Intent(main, HomeLstEnvioEmailsFragment.class).putStringArrayListExtra("fetchList", new ArrayList<>()));
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_enviar_email_config);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) settings.findViewById(R.id.chk_envio_copia_representada)).setChecked(true);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Once the settings are saved, the app config's represented e-mail holds the profile's
        // address.
        assertEquals("vendas@representada.com.br", AppUtils.getConfig(main).representedEmail);
    }

    @Test
    public void theTabJoinsItsOrdersInOnePdf() throws Exception {
        MainActivity main = AppStart.start();
        twoSales(main);
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);

        HomeLstGrupoPDFActivity screen = AppStart.open(HomeLstGrupoPDFActivity.class,
                startedWithListedOrders(main, tab, R.id.action_agr_pdf_imprimir));
        // The group PDF screen must list all of the tab's orders before any are selected.
        Wait.until(() -> screen.adapter.getCount() == tab.adapter.getCount());
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_selecionar_todos_pedidos);
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_agr_pdf_imprimir);
        // Earlier started activities are cleared so that the one seen after confirming is the PDF
        // viewer.
        Shadows.shadowOf(screen).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmSubmitButton).performClick();
        // The PDF is made in the background, so the test waits for the screen to start an
        // activity.
        Wait.until(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);

        Uri opened = Shadows.shadowOf(screen).getNextStartedActivity().getData();
        // The opened file's name is looked up in the shared folder, and its text must name both
        // customers.
        String text = Reports.pdfText(new File(AppUtils.getSharedDir(), opened.getLastPathSegment()));
        assertTrue(text, text.contains("Ana Mercearia") && text.contains("Bruno Bazar"));
    }

    private static String read(File f) {
        // Reads the whole file as UTF-8, and an IOException becomes an AssertionError so the test
        // fails with the cause attached.
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
