/*
 * Checks that an extra order field defined in the user record's customFieldsJson is asked for when
 * an order is saved, and is stored with that order. The JSON defines one list field, entrega, with
 * keys R and T. The test saves an order, opens that field in the dialog that appears, picks the
 * second option and confirms. It then finishes the save and reads pedidos_campos for the order.
 * newInstall runs first so the user record and the database start clean.
 */
package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/** The user's extra order fields (CamposAdicionaisDialog): asked on save and stored with the order. */
@RunWith(RobolectricTestRunner.class)
public class ExtraFieldsTest {

    @Before
    public void newInstall() {
        // Without this, static caches from earlier tests would keep the old helper and user, and
        // the customFieldsJson set below could land on an old record.
        OrderData.newInstall();
    }

    @Test
    public void saveAsksForTheExtraFieldsAndStoresTheChoice() {
        MainActivity main = AppStart.start();
        // the extra fields as the online workspace sends them with the user record
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        Customer user = AppUtils.getConfig(main);
        // Values map to keys by position: choosing "Transportadora" (index 1) stores key "T", and
        // "R" is the default.
        user.customFieldsJson = "{\"campos\":[{\"tipo\":\"lista\",\"nome_campo\":\"entrega\",\"texto\":\"Forma de entrega\","
                + "\"ordem\":1,\"chaves\":[\"R\",\"T\"],\"valores\":[\"Retirada\",\"Transportadora\"],\"valor_padrao\":\"R\"}]}";
        db.saveUsuario(user);
        OrderData.customer("Ana Mercearia", 0);
        OrderData.product("CAN01", "Caneta azul", 2.50, 1.00, "");

        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        Orders.pickCustomer(pva, "Ana Mercearia");
        Orders.addProduct(pva, "Caneta", "4");
        Shadows.shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);
        ShadowLooper.idleMainLooper();

        AlertDialog fields = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = fields.findViewById(R.id.lvListCamposAdicDialog);
        // One field in the JSON gives one row in the dialog.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        choices.getListView().performItemClick(null, 1, 1); // "Transportadora"
        ShadowLooper.idleMainLooper();
        fields.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The fields dialog is confirmed first, then save2 completes the save that the dialog
        // interrupted.
        Orders.save2(pva);

        long id = pva.state.pedido.orderId;
        assertTrue(id > 0);
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "select valor from pedidos_campos where idpedido = ? and nome_campo = ?",
                new String[]{String.valueOf(id), "entrega"})) {
            assertTrue(c.moveToFirst());
            // The key is stored, not the text shown to the user.
            assertEquals("T", c.getString(0));
        }
    }
}
