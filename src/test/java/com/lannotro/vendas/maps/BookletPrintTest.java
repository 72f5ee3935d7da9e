/*
 * Sets up an enabled adapter with one bonded printer whose name matches the stored printer
 * setting, saves a sale of 200 split into two titles of 100, and prints the booklet through
 * PrintClickListener. The listener starts BtDeviceService, which the test builds and runs by hand,
 * then waits for PrinterQueue to stop printing. The bytes that the PrintingTest.PrinterSocket
 * shadow received are checked as an init header, one GS v 0 raster image of the booklet and two
 * line feeds.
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
import android.content.Intent;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.printer.BtDeviceService;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import app.boleto.CarnePageRenderer;
import app.boleto.PrintClickListener;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.RegistryStore;
import app.ui2.printer.PrintCommands;
import app.ui2.printer.PrinterQueue;

/** The payment booklet of a sale printed as an image on the Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingTest.PrinterSocket.class)
public class BookletPrintTest {

    @Before
    public void emptyPrinter() {
        // Resetting the shared received buffer keeps bytes from earlier tests out of the exact
        // length check below.
        PrintingTest.PrinterSocket.received.reset();
        PrinterQueue.instance = null; // the print queue of an earlier test's app
    }

    @Test
    public void aSalesBookletIsPrintedAsARasterImage() throws Exception {
        MainActivity main = AppStart.start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-II");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // The stored name equals the name given to the bonded device above, so the setting and the
        // device describe the same printer.
        RegistryStore.writeString(RegistryStore.RegistryKey.NOME_IMPRESSORA_BLUETOOTH, "MPT-II");

        // a sale in two instalments
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        Company2 c = new Company2();
        c.name = "Mercearia Sao Jose";
        db.saveCompany(c);
        Order2 order = new Order2();
        // The order number from nextSequence is the base of each title number, for example n/1 and
        // n/2.
        order.orderNumber = String.valueOf(db.nextSequence("NRO_PEDIDO", true));
        order.userId = Customer.getInstance().customerId;
        order.companyId = c.companyId;
        order.totalValue = 200;
        db.saveOrder(order);
        for (int i = 1; i <= 2; i++) {
            BillTitle t = new BillTitle();
            t.orderId = order.orderId;
            t.companyId = c.companyId;
            t.number = order.orderNumber + "/" + i;
            t.installmentNo = i;
            t.installmentTotal = 2;
            t.totalValue = t.balance = 100;
            db.saveTitulo(t);
        }

        // "Imprimir" in the booklet's options
        CarnePageRenderer booklet = new CarnePageRenderer();
        booklet.items.addAll(db.listTitulosByPedido(order.orderId));
        // Option index 1 is passed with a fresh dialog, which serves only as the onClick argument.
        new PrintClickListener(booklet, main).onClick(new AlertDialog.Builder(main).create(), 1);
        Intent print = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(BtDeviceService.class.getName(), print.getComponent().getClassName());
        // Calling onHandleIntent directly runs the service's work from the test instead of waiting
        // for the system to schedule it.
        Robolectric.buildService(BtDeviceService.class, print).create().get().onHandleIntent(print);
        // Waits up to 250 × 20 ms = 5 s for the queue to stop printing, then idles the main looper
        // so callbacks posted by the job run.
        for (int i = 0; i < 250 && PrinterQueue.instance.printing; i++) Thread.sleep(20);
        ShadowLooper.idleMainLooper();

        byte[] sent = PrintingTest.PrinterSocket.received.toByteArray();
        byte[] head = concat(PrintCommands.INIT, PrintCommands.LINE_FEED, PrintCommands.ALIGN_CENTER);
        assertArrayEquals(head, Arrays.copyOf(sent, head.length));
        // GS v 0: the booklet turned a quarter for the paper roll, 370 dots wide and 780 long
        // (the header column and two columns of slips)
        int rowBytes = (370 + 7) / 8, height = booklet.computeWidth();
        assertEquals(780, height);
        // After the mode byte 0 come the width in bytes and the height, each as a low byte then a
        // high byte. Here the width is 47, 0, and 780 splits into 780 & 0xFF = 12 and 780 >> 8 =
        // 3.
        assertArrayEquals(new byte[]{0x1D, 'v', '0', 0, (byte) rowBytes, 0, (byte) (height & 0xFF), (byte) (height >> 8)},
                Arrays.copyOfRange(sent, head.length, head.length + 8));
        byte[] tail = concat(PrintCommands.LINE_FEED, PrintCommands.LINE_FEED);
        // Header, plus 8 command bytes, plus 47 × 780 = 36660 image bytes, plus the trailing feeds
        // must account for every byte sent.
        assertEquals(head.length + 8 + rowBytes * height + tail.length, sent.length);
        assertArrayEquals(tail, Arrays.copyOfRange(sent, sent.length - tail.length, sent.length));
        boolean inked = false;
        // One nonzero image byte means at least one dot is set; an all-zero raster means the page
        // rendered empty.
        for (int i = head.length + 8; i < sent.length - tail.length && !inked; i++) inked = sent[i] != 0;
        assertTrue("the image printed blank", inked);
    }

    /**
     * Joins the command arrays in order to build the expected prefix and suffix.
     */
    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
