/*
 * Robolectric tests of the order screen PedidoVendaActivity2. They cover new sales and quotes
 * opened from the drawer, barcodes returned by the capture screen, menu size per tab, grade (size)
 * quantities, order JSON kept over a rotation, and customer search without accents. Most tests
 * start the app and seed customers and products through OrderData. They open the screen from the
 * intent a drawer entry returns and drive it through the Orders helpers. Then they read the result
 * back through DatabaseHelper or the screen's state.pedido.
 */
package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.AnyOrientationCaptureActivity;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import android.app.Activity;
import org.robolectric.shadows.ShadowActivity;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Product;
import app.sales.db.ProductGrade;

@RunWith(RobolectricTestRunner.class)
public class OrderEditTest {

    @Before
    public void newInstall() {
        // Runs before every test, ahead of the AppStart.start call each test makes.
        OrderData.newInstall();
    }

    @Test
    public void newSaleFromTheDrawerIsSavedWithCustomerItemsAndInstallments() {
        MainActivity main = AppStart.start();
        Company2 ana = OrderData.customer("Ana Mercearia", 0);
        OrderData.customer("Bruno Bazar", 0);
        Product caneta = OrderData.product("CAN01", "Caneta azul", 2.50, 1.00, "7891000000017");
        Product caderno = OrderData.product("CAD01", "Caderno 96 folhas", 12.00, 7.00, "7891000000024");

        Intent intent = AppStart.tapDrawerEntry(main, "Intent");
        // The drawer's "Intent" entry opens the order screen with tipo_ped "P" (a sale), while
        // "IntentO" in the next test gives "O" (a quote).
        assertEquals("P", intent.getStringExtra("tipo_ped"));
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, intent);

        Orders.pickCustomer(pva, "Ana Mercearia");
        assertEquals(ana.companyId, pva.state.pedido.companyId);
        Orders.addProduct(pva, "Caneta", "4");
        Orders.addProduct(pva, "Caderno", "2");
        assertEquals(2, pva.state.pedido.items.size());
        // Total is 4 × 2.50 + 2 × 12.00 = 10 + 24 = 34.0, compared with a 0.001 tolerance for
        // double rounding.
        assertEquals(34.0, pva.state.pedido.totalValue, 0.001);

        Orders.save(pva);

        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        // The order is read back from the database by the id the screen gave it, so the checks
        // below test stored values rather than the in-memory order.
        Order2 saved = db.get_Pedido(pva.state.pedido.orderId);
        assertEquals(ana.companyId, saved.companyId);
        assertEquals(34.0, saved.totalValue, 0.001);
        List<OrderItem3> items = db.loadOrderItems(saved.orderId);
        assertEquals(2, items.size());
        // Items come back in the order they were added: the pen first, then the notebook.
        assertEquals(caneta.id, items.get(0).materialId);
        assertEquals(caderno.id, items.get(1).materialId);
        // The sale is expected to get exactly one installment title, while the quote test expects
        // none.
        assertEquals(1, db.listTitulosByPedido(saved.orderId).size());
        assertTrue(pva.isFinishing());
    }

    @Test
    public void newQuoteFromTheDrawerIsSavedWithoutInstallments() {
        MainActivity main = AppStart.start();
        OrderData.customer("Ana Mercearia", 0);
        Company2 bruno = OrderData.customer("Bruno Bazar", 0);
        OrderData.product("CAN01", "Caneta azul", 2.50, 1.00, "");

        Intent intent = AppStart.tapDrawerEntry(main, "IntentO");
        assertEquals("O", intent.getStringExtra("tipo_ped"));
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, intent);
        // A quote shows the orcamento string as the screen title.
        assertEquals(pva.getString(R.string.orcamento), pva.getTitle().toString());
        Orders.pickCustomer(pva, "Bruno");
        Orders.addProduct(pva, "Caneta", "10");

        // The quote is saved through the screen's save menu item directly instead of the
        // Orders.save helper.
        Shadows.shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);

        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Order2 saved = db.get_Pedido(pva.state.pedido.orderId);
        assertEquals("O", saved.orderType);
        assertEquals(bruno.companyId, saved.companyId);
        // 10 × 2.50 = 25.0.
        assertEquals(25.0, saved.totalValue, 0.001);
        assertTrue(db.listTitulosByPedido(saved.orderId).isEmpty());
        assertTrue(pva.isFinishing());
    }

    @Test
    public void scannedBarcodesComeBackFromTheCaptureScreenAsOrderItems() {
        MainActivity main = AppStart.start();
        Product caneta = OrderData.product("CAN01", "Caneta azul", 2.50, 1.00, "7891000000017");
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));

        pva.findViewById(R.id.btn_leitor).performClick();
        // The scan button starts the capture activity, and the same started intent is used both to
        // open it and to deliver its result back.
        Intent scan = Shadows.shadowOf(pva).getNextStartedActivity();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());
        AnyOrientationCaptureActivity capture = AppStart.open(AnyOrientationCaptureActivity.class, scan);
        capture.feedbackHelper.setBeepEnabled(false); // the speaker is a device too
        // The camera is a device: the read reaches the screen as the scanner view hands it over.
        capture.scanListener.barcodeResult(new BarcodeResult(new Result("7891000000017", null, null, BarcodeFormat.EAN_13), null));
        // The second read carries a code that no product has, and the list still holds one entry
        // afterwards, so only the known barcode is kept.
        capture.scanListener.barcodeResult(new BarcodeResult(new Result("0000000000000", null, null, BarcodeFormat.EAN_13), null));
        assertEquals(1, capture.lista.size());
        // This menu item sets the capture screen's result intent, which is then handed to the
        // order screen as RESULT_OK.
        Shadows.shadowOf(capture).clickMenuItem(R.id.action_leitor_produto);

        Shadows.shadowOf(pva).receiveResult(scan, Activity.RESULT_OK, Shadows.shadowOf(capture).getResultIntent());

        assertEquals(1, pva.state.pedido.items.size());
        OrderItem3 item = pva.state.pedido.items.get(0);
        assertEquals(caneta.id, item.materialId);
        assertEquals(1.0, item.quantity, 0.001);
        // One scan adds quantity 1.0, so the order total equals the pen's price of 2.50.
        assertEquals(2.50, pva.state.pedido.totalValue, 0.001);
    }

    @Test
    public void switchingTabsShowsOnlyTheMenuOfTheTabShown() {
        MainActivity main = AppStart.start();
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));

        pva.findViewById(R.id.venda_itens).performClick();
        // Both the items tab and the general tab are expected to leave three items in the options
        // menu.
        assertEquals(3, pva.optionsMenu.size());
        pva.findViewById(R.id.venda_geral).performClick();
        assertEquals(3, pva.optionsMenu.size());
    }

    @Test
    public void aGradeProductFromTheSuggestionsOpensItsGradeAndSavesItsQuantities() {
        MainActivity main = AppStart.start();
        OrderData.customer("Ana Mercearia", 0);
        Product camiseta = OrderData.product("CAM01", "Camiseta lisa", 30.00, 12.00, "");
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        camiseta.status = "S"; // as the product screen saves a grade chosen for the product
        db.saveProduto(camiseta, false);
        // Three sizes, P, M and G, are saved for the product in that order, so they become rows 0,
        // 1 and 2 of the grade list.
        for (String size : new String[]{"P", "M", "G"}) {
            ProductGrade g = new ProductGrade();
            g.materialId = camiseta.id;
            g.description = size;
            db.saveProdutoGrade(g);
        }
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        Orders.pickCustomer(pva, "Ana Mercearia");
        Orders.addProduct(pva, "Camiseta", "1");

        ListView items = pva.produtosList;
        // Clicking the first item row opens its edit dialog, and the grade section is visible
        // because the product has sizes.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Dialog item = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_grade).getVisibility());
        item.findViewById(R.id.btn_editar_grade).performClick();
        AlertDialog grade = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = grade.findViewById(R.id.lvGrade);
        // The size list loads after the dialog opens, so the test waits for all three rows.
        Wait.until(() -> sizes.getAdapter().getCount() == 3);
        // Pressing add on rows 0, 0 and 2 gives P two, G one, and leaves M at zero.
        for (int row : new int[]{0, 0, 2}) sizes.getAdapter().getView(row, null, sizes).findViewById(R.id.btn_add_qtde).performClick();
        grade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The item dialog is saved first, then the order, so the grade quantities are stored with
        // the order.
        item.findViewById(R.id.btnSalvar).performClick();
        Orders.save(pva);

        long order = pva.state.pedido.orderId;
        // The item quantity is the sum over its sizes: 2 + 0 + 1 = 3.0.
        assertEquals(3.0, db.loadOrderItems(order).get(0).quantity, 0.001);
        // The query joins each stored size as name=quantity, ordered by the ordem column; the
        // expected text leaves out M, which was left at zero.
        try (android.database.Cursor c = db.getReadableDatabase().rawQuery("select group_concat(ds_item || '=' || qtde, ' ')"
                + " from (select ds_item, qtde from pedidos_grades where idpedido=? order by ordem)", new String[]{String.valueOf(order)})) {
            c.moveToFirst();
            assertEquals("P=2.0 G=1.0", c.getString(0));
        }
    }

    /** The order screen keeps the order as JSON over a rotation (onSaveInstanceState, then fromJson). */
    @Test
    public void theEmailDatesOfAnOrderSurviveTheJsonKeptOverARotation() {
        Order2 order = new Order2();
        order.emailSentDate.setFromAnyFormat("2020-03-02T10:00:00+0000");
        order.emailRepDate.setFromAnyFormat("2020-03-03T11:00:00+0000");
        Order2 restored = new Order2();
        // toJson is read back by fromJson on a fresh Order2, and the ISO date-time strings are
        // compared, so both the date and the time of each e-mail date must survive.
        restored.fromJson(order.toJson().toString());
        assertEquals(order.emailSentDate.toIsoDateTime(), restored.emailSentDate.toIsoDateTime());
        assertEquals(order.emailRepDate.toIsoDateTime(), restored.emailRepDate.toIsoDateTime());
    }

    @Test
    public void aNameTypedWithoutItsAccentFindsTheCustomerWhoseNameHasAnApostrophe() {
        MainActivity main = AppStart.start();
        Company2 avila = OrderData.customer("D'Ávila Bazar", 0);
        OrderData.customer("Ana Mercearia", 0);
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        // The customer button opens the search dialog, and waiting for more than one row makes
        // sure the full list is in before typing.
        pva.clienteButton.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView list = search.findViewById(R.id.lvBuscaEmpres);
        Wait.until(() -> list.getAdapter().getCount() > 1);
        ((android.widget.EditText) search.findViewById(R.id.txt_busca_empresa)).setText("d'avila");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the search waits for typing to stop
        // Typing "d'avila" in lower case without the accent must narrow the list to the single
        // "D'Ávila Bazar" row.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // Picking that row sets the order's customer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(avila.companyId, pva.state.pedido.companyId);
    }
}
