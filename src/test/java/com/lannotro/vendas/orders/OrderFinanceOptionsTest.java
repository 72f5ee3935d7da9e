/*
 * Robolectric tests of the finance popup on an order row in the orders tab: promissory notes as
 * PDF and printed, a price update to a new table, and the booklet shared as an image and printed.
 * The class-level Config swaps in PrintingTest.PrinterSocket, whose received buffer collects the
 * bytes sent to the printer and is reset before each test. The finance helper inflates the same
 * menu the row's button uses and passes the chosen item straight to the fragment's
 * onMenuItemClick. The tests then answer the dialogs that follow and check the PDF text, the
 * printed bytes or the database.
 */
package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.maps.PrintingTest;
import com.lannotro.vendas.printer.BtDeviceService;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import app.boleto.CarnePageRenderer;
import app.report.PedidoListFragment;
import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem3;
import app.sales.db.Prefs;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.sales.db.RegistryStore;
import app.ui2.printer.PrinterQueue;
import app.util.AppUtils;

/** The finance popup of an order's row in the orders tab: promissory notes, price update and the booklet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingTest.PrinterSocket.class)
public class OrderFinanceOptionsTest {

    @Before
    public void newInstall() {
        OrderData.newInstall();
        // The received buffer outlives a single test, so it is cleared before each one.
        PrintingTest.PrinterSocket.received.reset();
    }

    /** The program started with a paired printer chosen in the settings. */
    private static MainActivity startWithPrinter() {
        MainActivity main = AppStart.start();
        // A printer is paired and the registry key names it, as the Bluetooth settings would.
        PrintingTest.printerPaired(main);
        RegistryStore.writeString(RegistryStore.RegistryKey.NOME_IMPRESSORA_BLUETOOTH, "MPT-II");
        return main;
    }

    /** The finance button of Ana's row in the orders tab, then the popup's {@code item}. */
    private static void finance(MainActivity main, int item) {
        PedidoListFragment tab = OrdersTabTest.ordersTab(main);
        View button = OrdersTabTest.row(tab, "Ana Mercearia").findViewById(R.id.btn_row_pedido_historico);
        button.performClick();
        PopupMenu popup = new PopupMenu(main, button); // what the button inflates
        popup.inflate(R.menu.menu_pedido_opcoes_finan);
        // The popup itself is never shown; its item is passed to the fragment's handler as a tap
        // would pass it.
        tab.onMenuItemClick(popup.getMenu().findItem(item));
        // Idling the main looper runs what the handler posted, such as dialogs, before the test
        // looks for them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void promissoryNotesOpenAsPdfAndPrint() throws Exception {
        MainActivity main = startWithPrinter();
        OrdersTabTest.saleForAna(main);
        finance(main, R.id.act_pedido_promissorias);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // PDF
        // The PDF is written in the background, so the test polls the application's started
        // activities until one is a view of type application/pdf.
        Wait.until(() -> {
            Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
            return view != null && "application/pdf".equals(view.getType());
        });
        // The newest PDF in the shared folder holds the notes just made, and its first page must
        // name the customer and show 34.0 in the app's currency format.
        PdfReader reader = new PdfReader(OrdersTabTest.newestPdf(AppUtils.getSharedDir()).getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.contains("Ana Mercearia") && text.contains(AppUtils.formatCurrency(34.0)));

        // The same option a second time, now choosing the printer instead of PDF.
        finance(main, R.id.act_pedido_promissorias);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().setItemChecked(1, true); // Impressora Bluetooth
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the preview's Imprimir
        PrintingTest.waitForTheEndOfPrinting();
        // The bytes that reached the printer socket are read as ASCII, and the customer's name
        // arrives in upper case.
        String printed = new String(PrintingTest.PrinterSocket.received.toByteArray(), StandardCharsets.US_ASCII);
        assertTrue(printed, printed.contains("ANA MERCEARIA") && printed.contains("pagarei"));
    }

    @Test
    public void thePriceUpdateTakesTheNewTablesPrice() {
        MainActivity main = AppStart.start();
        long id = OrdersTabTest.saleForAna(main);
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        OrderItem3 pen = db.loadOrderItems(id).get(0);
        PriceTable table = new PriceTable();
        table.description = "Promoção";
        // The new table's webId is the account's customer id, and the price item's webId is the
        // new table's id.
        table.webId = Customer.getInstance().customerId;
        db.savePriceTable(table);
        PriceTableItem price = new PriceTableItem();
        price.webId = table.id;
        price.productId = pen.materialId;
        // The table prices the order's first item at 1.75, so the update shows on that item.
        price.unitPrice = 1.75;
        db.savePriceTableItem(price);

        finance(main, R.id.act_pedido_atualizar_precos);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Nova tabela de preços
        AlertDialog tables = ShadowAlertDialog.getLatestAlertDialog();
        int row = 0;
        while (!"Promoção".equals(((PriceTable) tables.getListView().getAdapter().getItem(row)).description)) row++;
        shadowOf(tables).clickOnItem(row);
        // The update runs in the background; the test waits until the first item's stored price is
        // 1.75, then checks that the order points to the new table.
        Wait.until(() -> db.loadOrderItems(id).get(0).unitPrice == 1.75);
        assertEquals(table.id, db.readPedido(null, id).priceTableId);
    }

    @Test
    public void theBookletIsSharedAsAnImageAndPrintedWithTheOrdersInstallments() throws Exception {
        MainActivity main = startWithPrinter();
        Prefs.putBoolean("imprimir_carne_bluetooth", true); // "Imprimir carnê" in the Bluetooth settings
        long id = OrdersTabTest.saleForAna(main);
        List<BillTitle> installments = DatabaseHelper.getInstance(main).listTitulosByPedido(id);
        // The booklet is rebuilt from these installments further down, so the sale must have some.
        assertFalse(installments.isEmpty());

        finance(main, R.id.act_pedido_carne);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Compartilhar
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share chooser wraps a send intent whose stream is the image file, which must exist
        // in the shared folder and not be empty.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(AppUtils.getSharedDir(), image.getLastPathSegment()).length() > 0);

        finance(main, R.id.act_pedido_imprimir_bluetooth);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Imprimir
        ShadowLooper.idleMainLooper();
        // Printing goes through a started service, which the test builds and runs by calling
        // onHandleIntent on its own thread.
        Intent print = shadowOf(main.getApplication()).getNextStartedService();
        Robolectric.buildService(BtDeviceService.class, print).create().get().onHandleIntent(print);
        // Polls the printer queue up to 250 times 20 ms, about five seconds, while it is still
        // printing.
        for (int i = 0; i < 250 && PrinterQueue.instance.printing; i++) Thread.sleep(20);
        byte[] sent = PrintingTest.PrinterSocket.received.toByteArray();
        assertTrue(new String(sent, StandardCharsets.US_ASCII).contains("Ana Mercearia"));
        // the booklet of the order's installments, as a raster image (GS v 0) turned for the paper roll
        CarnePageRenderer booklet = new CarnePageRenderer();
        booklet.items.addAll(installments);
        // The booklet rebuilt from the same installments gives the expected image height, taken
        // from its width because the image is turned.
        int height = booklet.computeWidth();
        // After the three command bytes and mode 0 come the row size in bytes, (370 + 7) / 8 = 47,
        // then the height as low byte and high byte; a height of 600 would give 0x58 then 0x02.
        byte[] header = {0x1D, 'v', '0', 0, (byte) ((370 + 7) / 8), 0, (byte) (height & 0xFF), (byte) (height >> 8)};
        boolean found = false;
        // Sliding window over the sent bytes; the bound keeps copyOfRange inside the array, and
        // the loop stops at the first match.
        for (int i = 0; i + header.length <= sent.length && !found; i++) {
            found = Arrays.equals(header, Arrays.copyOfRange(sent, i, i + header.length));
        }
        assertTrue("no booklet image in what was printed", found);
    }
}
