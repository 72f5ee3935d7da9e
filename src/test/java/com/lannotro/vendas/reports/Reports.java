/*
 * Holds the shared steps of the report tests. sale and customer write data through DatabaseHelper
 * the way the app's screens do. openFromDrawer, tapMenu, choose and share drive the UI under
 * Robolectric, and each ends with settle so posted and background work can finish. lastFile takes
 * the intent the last step started and finds the file it points at, and pdfText or xlsText turn
 * that file into plain text for the assertions.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.testing.AppStart;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentTerm;
import app.sales.db.Product;
import app.util.StockAdjuster;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

/** Steps of the report tests: data made for them, the drawer, the share dialog, and reading what it wrote. */
public final class Reports {

    /**
     * Names written by sale and searched for by the assertions in the reports' text.
     */
    static final String CUSTOMER = "Mercado Bela Vista";
    static final String PRODUCT = "Caneta Azul Esferografica";

    private Reports() {
    }

    /**
     * Runs the main looper twenty times with 50 ms pauses, about one second in all, so work on
     * other threads can post its results back. The final idle runs whatever the last pause let in.
     * An interrupt fails the test.
     */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A customer, a product and an order of 3 x 12,50 = 37,50 for it today (see {@link #sale(DatabaseHelper, Company2, int)}). */
    static Order2 sale(DatabaseHelper dh) {
        return sale(dh, customer(dh, CUSTOMER), 0);
    }

    /** A customer registered as the customer screen saves it. */
    static Company2 customer(DatabaseHelper dh, String name) {
        Company2 c = new Company2();
        c.name = name;
        c.profileId = Customer.getInstance().profileRef;
        dh.saveCompany(c);
        return c;
    }

    /**
     * A product and an order of 3 x 12,50 = 37,50 of it for {@code c}, dated {@code daysAgo} days
     * back, saved as the order screen saves them (with the stock exit of 3).
     */
    static Order2 sale(DatabaseHelper dh, Company2 c, int daysAgo) {
        Customer user = Customer.getInstance();
        Product p = new Product();
        p.description = PRODUCT;
        // peekProductCode supplies the reference, and localCode ties the product to the current
        // user's customerId.
        p.reference = dh.peekProductCode(false);
        p.salePrice = 12.5;
        p.cost = 8;
        p.volume = 1;
        p.packSize = 1;
        p.localCode = user.customerId;
        dh.saveProduto(p, true);

        Order2 order = new Order2();
        order.orderNumber = String.valueOf(dh.nextSequence("NRO_PEDIDO", true));
        order.userId = user.customerId;
        order.companyId = c.companyId;
        // orderDate is moved daysAgo days back; with 0 it keeps the date the new order set.
        order.orderDate.addDays(-daysAgo);
        List<PaymentTerm> terms = dh.get_CondPagtos(user.customerId, "S");
        // The first payment term and the first active charge form are used. get(0) throws if
        // either list is empty.
        order.paymentTermsId = terms.get(0).termId;
        order.chargeId = dh.listFormasCobrancaAtivo(user.customerId, "").get(0).id;
        OrderItem3 item = new OrderItem3();
        item.materialId = p.id;
        item.quantity = 3;
        item.unitPrice = 12.5;
        item.salePrice = 12.5;
        item.unitCost = 8;
        order.items.add(item);
        // recalculate runs before saveOrder so the stored totals include the item just added.
        order.recalculate();
        dh.saveOrder(order);
        // The stock adjuster gets the new items, the items stored for the order and the order
        // itself. It then computes the movements and applies them, giving the stock exit of 3
        // units.
        StockAdjuster stock = new StockAdjuster();
        stock.load(dh, order.items, dh.loadOrderItems(order.orderId), order);
        stock.computeMovements();
        stock.updateDocuments();
        for (OrderItem3 it : order.items) {
            // Items get the orderId that saveOrder assigned and are saved one by one, only after
            // the order.
            it.orderId = order.orderId;
            dh.savePedidoItem(it);
        }
        return order;
    }

    /** Taps the drawer entry and opens the report screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openFromDrawer(MainActivity main, Class<T> type) {
        // The drawer entry is found by the screen's simple class name. A null intent means no
        // entry started that screen.
        Intent intent = AppStart.tapDrawerEntry(main, type.getSimpleName());
        assertNotNull(intent);
        T screen = AppStart.open(type, intent);
        settle();
        return screen;
    }

    /** Taps the screen's menu item {@code menuId}, picks {@code option} in the share dialog and returns the file it wrote. */
    static File share(Activity screen, int menuId, int option) {
        tapMenu(screen, menuId);
        choose(str(option));
        return lastFile();
    }

    /** Taps the screen's menu item {@code menuId} and lets what it starts finish. */
    static void tapMenu(Activity screen, int menuId) {
        // Started activities are cleared first so lastFile sees only what this tap and the steps
        // after it start.
        shadowOf(VMApp.instance).clearNextStartedActivities();
        shadowOf(screen).clickMenuItem(menuId);
        settle();
    }

    /** Picks the row labelled {@code label} in the list dialog shown last. */
    static void choose(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The list dialog may be an AndroidX or a framework AlertDialog; both give their list
        // view.
        ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Rows are matched on String.valueOf of the adapter item, so the label must equal the
            // item's text exactly.
            if (label.equals(String.valueOf(a.getItem(i)))) {
                list.performItemClick(null, i, a.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The file that the last started viewer or share intent points at (it lies in the shared folder). */
    static File lastFile() {
        Intent intent = shadowOf(VMApp.instance).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        // A share goes through a chooser whose EXTRA_INTENT is the send intent. A viewer intent
        // carries the file as data, while a send intent carries it as EXTRA_STREAM.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri uri = intent.getData() != null ? intent.getData()
                : (android.net.Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("no file in " + intent, uri);
        return fileOf(uri);
    }

    /** The file behind a file provider address of the program's shared folder. */
    static File fileOf(android.net.Uri uri) {
        // The provider's Uri path is not a file path, so the file is found by its last path
        // segment anywhere under the parent of the shared folder. The result is null if no file
        // matches.
        return find(app.util.AppUtils.getSharedDir().getParentFile(), uri.getLastPathSegment());
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        // The search is depth-first, so the first match in listFiles order wins; a folder that
        // cannot be listed is skipped.
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) {
                    File hit = find(f, name);
                    if (hit != null) return hit;
                } else if (f.getName().equals(name)) return f;
            }
        return null;
    }

    /** The text of every page of a PDF file. */
    public static String pdfText(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        PdfTextExtractor ex = new PdfTextExtractor(reader);
        StringBuilder sb = new StringBuilder();
        // PdfReader numbers pages from 1, and each page's text ends with a newline.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) sb.append(ex.getTextFromPage(i)).append('\n');
        reader.close();
        return sb.toString();
    }

    /** The cell texts of every sheet of an XLS file, row by row, cells split by '|'. */
    static String xlsText(File xls) throws Exception {
        WorkbookSettings ws = new WorkbookSettings();
        // Text cells are decoded as Cp1252 so accented words read as written.
        ws.setEncoding("Cp1252");
        Workbook wb = Workbook.getWorkbook(xls, ws);
        StringBuilder sb = new StringBuilder();
        for (Sheet s : wb.getSheets())
            for (int r = 0; r < s.getRows(); r++) {
                // Every cell, empty ones too, is followed by '|', so a row holding A and B reads
                // "A|B|".
                for (int c = 0; c < s.getColumns(); c++) sb.append(s.getCell(c, r).getContents()).append('|');
                sb.append('\n');
            }
        wb.close();
        return sb.toString();
    }

    static String str(int id) {
        return VMApp.instance.getString(id);
    }
}
