/*
 * Tests Bluetooth printing inside Robolectric. A shadow replaces BluetoothSocket so that every
 * byte the app writes lands in one shared static buffer, which is emptied before each test.
 * printerPaired sets up a single bonded printer and the permissions. printFromPreview presses the
 * preview's print button and waits for the toast that ends printing. The tests then read the
 * captured bytes as ASCII. One test chooses the printer in the settings and prints the test page.
 * Another prints a saved order from the orders tab. The last times the print button to show the
 * printing work leaves the main thread.
 */
package com.lannotro.vendas.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.lannotro.vendas.ConfigActivity;
import com.lannotro.vendas.ConfigBluetoothActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.SettingRows;
import com.lannotro.vendas.testing.Wait;
import com.lannotro.vendas.VMApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import app.print.receipt.PrinterCommands;
import app.report.BluetoothPrinter;
import app.report.PedidoListFragment;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentTerm;
import app.sales.db.Product;
import app.util.AppUtils;

/** Bluetooth printing: the printer chosen and tested in its settings, and an order's receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingTest.PrinterSocket.class)
public class PrintingTest {

    /**
     * Stand-in for the Bluetooth printer (a device): its serial-port socket keeps every byte it
     * is sent, so the test reads what the app printed.
     */
    @Implements(BluetoothSocket.class)
    public static class PrinterSocket extends ShadowBluetoothSocket {
        public static final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            // Every socket returns this same stream, so writes from several connections append to
            // one buffer.
            return received;
        }
    }

    @Before
    public void pairThePrinter() {
        // Runs before every test. It only clears the captured bytes; the pairing itself happens in
        // printerPaired.
        PrinterSocket.received.reset();
    }

    /** A paired printer named MPT-II, Bluetooth on, and the permissions granted. */
    public static void printerPaired(MainActivity main) {
        // Both BLUETOOTH and BLUETOOTH_CONNECT are granted, so a check for either permission
        // passes.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-II");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The printer is the only bonded device, so a list of paired devices shows it at position
        // 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** Presses "Imprimir" in the print preview and returns the bytes the printer got once it is done. */
    private static byte[] printFromPreview() {
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Printing ends on another thread, so the buffer is read only after the closing toast
        // appears.
        waitForTheEndOfPrinting();
        return PrinterSocket.received.toByteArray();
    }

    /** The printing thread ends with the "fim da impressão" toast. */
    public static void waitForTheEndOfPrinting() {
        // Polls until the latest toast's text equals the fim_da_impressao string resource.
        Wait.until(() -> VMApp.getResString(R.string.fim_da_impressao).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static byte[] feeds(int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Appends lineFeed n times back to back, so for n = 3 the result is three copies of that
        // command.
        for (int i = 0; i < n; i++) out.write(PrinterCommands.lineFeed, 0, PrinterCommands.lineFeed.length);
        return out.toByteArray();
    }

    private static void assertEndsWith(byte[] tail, byte[] all) {
        // Guards the copy below: a shorter array would make the source offset negative, and
        // arraycopy would throw.
        assertTrue(all.length >= tail.length);
        byte[] end = new byte[tail.length];
        // Copies the last tail.length bytes. With 10 bytes in all and a tail of 3, bytes 7 to 9
        // are compared.
        System.arraycopy(all, all.length - tail.length, end, 0, tail.length);
        assertArrayEquals(tail, end);
    }

    @Test
    public void thePrinterIsChosenInTheSettingsAndPrintsTheTestPage() {
        MainActivity main = AppStart.start();
        printerPaired(main);
        ConfigActivity config = AppStart.open(ConfigActivity.class, AppStart.tapDrawerEntry(main, ConfigActivity.class.getName()));
        SettingRows.tap(config.listView, "grupo_bluetooth_printer");
        // The tapped row starts the Bluetooth screen as a new activity, which is read back from
        // the config screen's shadow.
        ConfigBluetoothActivity screen = AppStart.open(ConfigBluetoothActivity.class, shadowOf(config).getNextStartedActivity());

        SettingRows.tap(screen.listView, "NOME_IMPRESSORA_BLUETOOTH");
        // Item 0 is the only bonded device that printerPaired set up.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The choice is applied through the main looper, so the looper is drained before the saved
        // name is read.
        ShadowLooper.idleMainLooper();
        assertEquals("MPT-II", AppUtils.getBluetoothPrinterName());

        SettingRows.tap(screen.listView, "teste_impressao_bluetooth");
        byte[] sent = printFromPreview();
        String text = new String(sent, StandardCharsets.US_ASCII);
        // The captured bytes must open with this fixed two-character prefix.
        assertTrue(text, text.startsWith("\u001b@"));
        // accents are dropped for the printer's plain ASCII
        assertTrue(text, text.contains("Teste linha 2\nTeste de impressao OK\n"));
        // The expected tail is built from getBluetoothFeedLines, so it follows whatever count that
        // setting holds.
        assertEndsWith(feeds(AppUtils.getBluetoothFeedLines()), sent);
    }

    @Test
    public void anOrdersReceiptIsPrintedFromTheOrdersTab() {
        MainActivity main = AppStart.start();
        printerPaired(main);
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // The printer name is written straight to the registry, without going through the settings
        // screen.
        app.sales.db.RegistryStore.writeString(app.sales.db.RegistryStore.RegistryKey.NOME_IMPRESSORA_BLUETOOTH, "MPT-II");
        Order2 order = sale(db, "Mercearia Sao Jose", "Caderno 96 folhas");

        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(1);
        // Draining the looper after the tab switch lets the fragment attach before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        PedidoListFragment tab = (PedidoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Builds the first row's view and clicks its share button, which must make that row's
        // order the selected one.
        tab.adapter.getView(0, null, tab.listView).findViewById(R.id.btn_row_pedido_compartilhar).performClick();
        // The only order saved here is expected at row 0.
        assertEquals(order.orderId, tab.selectedOrder.orderId);
        tab.onMenuItemClick(new RoboMenuItem(205)); // "Impressora Bluetooth"
        ShadowLooper.idleMainLooper();

        byte[] sent = printFromPreview();
        String text = new String(sent, StandardCharsets.US_ASCII);
        assertTrue(text, text.contains("Mercearia Sao Jose"));
        // The product name appears upper-cased in the receipt, so the check uses capitals.
        assertTrue(text, text.contains("CADERNO 96 FOLHAS"));
        assertTrue(text, text.contains(order.orderNumber));
        assertEndsWith(feeds(AppUtils.getBluetoothFeedLines()), sent);
    }

    @Test
    public void theScreenStaysFreeWhileThePrinterPrints() {
        MainActivity main = AppStart.start();
        printerPaired(main);
        app.sales.db.RegistryStore.writeString(app.sales.db.RegistryStore.RegistryKey.NOME_IMPRESSORA_BLUETOOTH, "MPT-II");
        BluetoothPrinter printer = new BluetoothPrinter(main);
        printer.setText(new StringBuilder("Recibo 42"));
        printer.showPreviewDialog();

        // The elapsed nanoseconds are divided by 1000000 to give milliseconds; for example,
        // 250000000 ns is 250 ms.
        long pressed = System.nanoTime();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        long heldMs = (System.nanoTime() - pressed) / 1000000;
        // Staying under one second means the click returned without waiting for the printer. The
        // bytes are checked only after the end-of-printing toast.
        assertTrue("the print button held the screen for " + heldMs + " ms", heldMs < 1000);
        waitForTheEndOfPrinting();
        assertTrue(new String(PrinterSocket.received.toByteArray(), StandardCharsets.US_ASCII).contains("Recibo 42"));
    }

    /** A saved sale of 2 notebooks for a customer, as the order screen stores it. */
    private static Order2 sale(DatabaseHelper dh, String customer, String product) {
        // The current customer's id is reused for the product, the order, and the lookups of
        // payment terms and charge forms.
        Customer user = Customer.getInstance();
        Company2 c = new Company2();
        c.name = customer;
        dh.saveCompany(c);
        Product p = new Product();
        p.description = product;
        p.reference = dh.peekProductCode(false);
        p.salePrice = 12;
        p.localCode = user.customerId;
        dh.saveProduto(p, true);
        Order2 order = new Order2();
        // The order number is the next value of the "NRO_PEDIDO" sequence, stored as text.
        order.orderNumber = String.valueOf(dh.nextSequence("NRO_PEDIDO", true));
        order.userId = user.customerId;
        order.companyId = c.companyId;
        List<PaymentTerm> terms = dh.get_CondPagtos(user.customerId, "S");
        // get(0) here, and on the charge forms below, needs at least one active entry for this
        // user.
        order.paymentTermsId = terms.get(0).termId;
        order.chargeId = dh.listFormasCobrancaAtivo(user.customerId, "").get(0).id;
        OrderItem3 item = new OrderItem3();
        item.materialId = p.id;
        // The order holds 2 units at 12 each. recalculate() then derives the order's totals from
        // its items before the order is saved.
        item.quantity = 2;
        item.unitPrice = 12;
        item.salePrice = 12;
        order.items.add(item);
        order.recalculate();
        dh.saveOrder(order);
        // Items are saved after the order because each one takes the orderId that is read after
        // saveOrder.
        for (OrderItem3 it : order.items) {
            it.orderId = order.orderId;
            dh.savePedidoItem(it);
        }
        return order;
    }
}
