/*
 * Exercises the route and load registers and a load's items screen under Robolectric. Routes and
 * loads are created and renamed through a dialog opened from the list menu, changed or deleted
 * from each row's overflow menu, and checked by row counts in "rotas" and "cargas". The other
 * tests build a load with newLoad, attach an order to it by inserting a "cargas_itens" row
 * directly, then open the load's items screen. From there they check the map result saved on the
 * client and the delivery report sent as text and as PDF. The two report tests share the fixture
 * built by loadWithASaleOfThreeBoxes.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstCargasActivity;
import com.lannotro.vendas.drawer.HomeLstCargasItensActivity;
import com.lannotro.vendas.drawer.HomeLstRotasActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.reports.Reports;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Product;
import app.sales.ui.CargasFragment;
import app.util.AppUtils;

/** Routes and loads: lists named in a dialog, changed and deleted from each row's menu. */
@RunWith(RobolectricTestRunner.class)
public class RoutesAndLoadsTest {

    /**
     * Generic form of the drawer open used by every test here; the drawer entry is matched by the
     * activity's simple class name.
     */
    private static <T extends android.app.Activity> T openFromDrawer(Class<T> type) {
        return AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
    }

    @Test
    public void routeIsAddedEditedAndRemoved() {
        HomeLstRotasActivity list = openFromDrawer(HomeLstRotasActivity.class);
        int before = count("rotas");
        menu(list, R.id.action_criar_rota);
        type(dialog(), R.id.txt_rota_ds_rota, "Centro segunda-feira");
        ok();
        assertEquals(1, count("rotas where ds_rota=?", "Centro segunda-feira"));

        // The adapter must hold the new route before rowWith looks it up in the list view.
        waitFor(() -> list.adapter.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_row_ds_rota, "Centro segunda-feira");
        // rowMenu taps the row's overflow icon and then picks the given menu action.
        rowMenu(list.listView, row, R.id.img_menu_overflow_rota, R.id.action_rota_alterar);
        type(dialog(), R.id.txt_rota_ds_rota, "Centro terça-feira");
        ok();
        assertEquals(1, count("rotas where ds_rota=?", "Centro terça-feira"));

        // The rename is awaited at the same adapter position before the delete, so the delete acts
        // on the refreshed row; reusing row relies on the rename keeping the route's position.
        waitFor(() -> list.adapter.getItem(row).description.equals("Centro terça-feira"));
        rowMenu(list.listView, row, R.id.img_menu_overflow_rota, R.id.action_rota_excluir);
        ok();
        assertEquals(before, count("rotas"));
    }

    @Test
    public void loadIsAddedEditedAndRemoved() {
        HomeLstCargasActivity list = openFromDrawer(HomeLstCargasActivity.class);
        int before = count("cargas");
        menu(list, R.id.action_criar_carga);
        type(dialog(), R.id.txt_carga_ds_carga, "Caminhão 1");
        ok();
        assertEquals(1, count("cargas where ds_carga=?", "Caminhão 1"));

        waitFor(() -> list.cargasAdapter.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_row_ds_carga, "Caminhão 1");
        rowMenu(list.listView, row, R.id.img_menu_overflow, R.id.action_carga_alterar);
        type(dialog(), R.id.txt_carga_ds_carga, "Caminhão 2");
        ok();
        assertEquals(1, count("cargas where ds_carga=?", "Caminhão 2"));

        rowMenu(list.listView, row, R.id.img_menu_overflow, R.id.action_carga_excluir);
        ok();
        assertEquals(before, count("cargas"));
    }

    @Test
    public void aLocationPickedOnTheMapFromALoadIsSavedOnTheSalesClient() {
        HomeLstCargasActivity list = openFromDrawer(HomeLstCargasActivity.class);
        long load = newLoad(list);

        // a client's sale on the load
        DatabaseHelper db = DatabaseHelper.getInstance(list);
        Company2 client = new Company2();
        client.name = "Mercearia São José";
        db.saveCompany(client);
        Order2 order = new Order2();
        // The order number comes from the NRO_PEDIDO sequence, the same source used for the order
        // in loadWithASaleOfThreeBoxes.
        order.orderNumber = String.valueOf(db.nextSequence("NRO_PEDIDO", true));
        order.userId = Customer.getInstance().customerId;
        order.companyId = client.companyId;
        db.saveOrder(order);
        ContentValues item = new ContentValues();
        item.put("idcargaitem", client.companyId + 100); // a load item id unlike the client id
        item.put("idcarga", load);
        item.put("idpedido", order.orderId);
        // The link row is inserted straight into cargas_itens so the items screen finds this order
        // under the load.
        db.getWritableDatabase().insert("cargas_itens", null, item);

        tapRow(list.listView, rowWith(list.listView, R.id.txt_row_ds_carga, "Caminhão 1"));
        HomeLstCargasItensActivity screen = next(list, HomeLstCargasItensActivity.class);
        CargasFragment sales = null;
        // The loop keeps the last CargasFragment found among the screen's fragments.
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof CargasFragment) sales = (CargasFragment) f;
        // Copied into a final local because the waitFor lambda can only capture effectively final
        // variables and sales is reassigned in the loop.
        CargasFragment tab = sales;
        // One group is expected, for the single order placed on the load.
        waitFor(() -> tab.adapter != null && tab.adapter.getGroupCount() == 1);
        // The first group's view is built by the adapter and its badge clicked, which opens the
        // bottom sheet used next; idle() lets the posted click work run.
        tab.adapter.getGroupView(0, false, null, tab.listView).findViewById(R.id.img_rota_item_badge).performClick();
        idle();
        // The redefine button on the sheet starts the map for a result, read from the screen's
        // shadow below.
        tab.bottomSheet.getView().findViewById(R.id.btn_navegar_redefinir).performClick();
        idle();

        // the map answers with the point the user picked
        Intent map = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        // The reply echoes the ID extra the map was started with, so the screen can match it to
        // the client; -23.5 and -46.6 are the picked latitude and longitude.
        Intent picked = new Intent().putExtra("ID", map.getLongExtra("ID", 0))
                .putExtra("GPS_LAT", -23.5).putExtra("GPS_LNG", -46.6);
        Shadows.shadowOf(screen).receiveResult(map, Activity.RESULT_OK, picked);
        // The client's stored latitude must equal the picked -23.5 exactly.
        assertEquals(-23.5, db.getEmpresa(client.companyId).gpsLat, 0);
    }

    /** Adds the load "Caminhão 1" through the list's menu and returns its id. */
    private static long newLoad(HomeLstCargasActivity list) {
        menu(list, R.id.action_criar_carga);
        type(dialog(), R.id.txt_carga_ds_carga, "Caminhão 1");
        ok();
        // At least one load must be listed before its id is read from the table.
        waitFor(() -> list.cargasAdapter.getCount() > 0);
        // value returns the column as text, hence parseLong; the lookup is by description, so it
        // expects a single "Caminhão 1".
        return Long.parseLong(value("select idcarga from cargas where ds_carga=?", "Caminhão 1"));
    }

    /** A load "Caminhão 1" holding a sale of 3 CX of product CAN-01 "Caneta Azul", opened on its sales tab. */
    private static HomeLstCargasItensActivity loadWithASaleOfThreeBoxes() {
        HomeLstCargasActivity list = openFromDrawer(HomeLstCargasActivity.class);
        long load = newLoad(list);

        DatabaseHelper db = DatabaseHelper.getInstance(list);
        Product pen = new Product();
        pen.reference = "CAN-01";
        pen.description = "Caneta Azul";
        pen.unitId = "CX";
        pen.localCode = Customer.getInstance().customerId;
        // The save is expected to fill pen.id, which the order item references below.
        db.saveProduto(pen, true);
        Order2 order = new Order2();
        order.orderNumber = String.valueOf(db.nextSequence("NRO_PEDIDO", true));
        order.userId = Customer.getInstance().customerId;
        db.saveOrder(order);
        OrderItem3 item = new OrderItem3();
        item.orderId = order.orderId;
        item.materialId = pen.id;
        item.quantity = 3;
        db.savePedidoItem(item);
        ContentValues onLoad = new ContentValues();
        onLoad.put("idcarga", load);
        onLoad.put("idpedido", order.orderId);
        // Unlike the map test, no idcargaitem is put in this link row.
        db.getWritableDatabase().insert("cargas_itens", null, onLoad);

        tapRow(list.listView, rowWith(list.listView, R.id.txt_row_ds_carga, "Caminhão 1"));
        HomeLstCargasItensActivity screen = next(list, HomeLstCargasItensActivity.class);
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof CargasFragment) waitFor(() -> ((CargasFragment) f).adapter != null);
        return screen;
    }

    @Test
    public void theDeliveryReportTextPrintsEachItemUnderItsColumnTitle() {
        HomeLstCargasItensActivity screen = loadWithASaleOfThreeBoxes();
        menu(screen, R.id.action_carga_imprimir);
        choose(2); // "Enviar como texto"
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        // The share goes through a chooser, so the report text sits in the wrapped intent under
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        // the titles read quantity, unit, code, description
        assertTrue(text, text.contains("3  CX  CAN-01 Caneta Azul"));
    }

    @Test
    public void theDeliveryReportPdfPrintsTheCodeUnderCodeAndTheDescriptionUnderDescription() throws Exception {
        HomeLstCargasItensActivity screen = loadWithASaleOfThreeBoxes();
        menu(screen, R.id.action_carga_imprimir);
        choose(0); // "Visualizar PDF"
        // The PDF viewer is started from the application, so its intent is read from the VMApp
        // instance's shadow, not the screen's.
        Intent viewer = Shadows.shadowOf(VMApp.instance).getNextStartedActivity();
        // The file name is the last path segment of the viewer's data URI, resolved in the shared
        // directory before its text is extracted.
        String pdf = Reports.pdfText(new File(AppUtils.getSharedDir(), viewer.getData().getLastPathSegment()));

        // the titles read code, quantity, description
        assertTrue(pdf, pdf.contains("CAN-01 3 Caneta Azul"));
    }
}
