/*
 * Drives the order screen to check the rules that act on a sale's total and on saving. It covers
 * discounts by percent or by value, the customer's credit limit, a validation script stored as the
 * order rule, and the fields the free licence locks. The helpers build a 34.00 sale from the
 * drawer, type digits on the app's numpad dialog, insert a rule row straight into acessos_itens,
 * and count the rows of pedidos. A refused save therefore shows as an unchanged count.
 */
package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/**
 * Each test starts from OrderData.newInstall, so counts, customers and rules begin from the same
 * empty data.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @Before
    public void newInstall() {
        OrderData.newInstall();
    }

    /** The order screen from the drawer with 4 pens (2.50) and 2 notebooks (12.00) for {@code customer}: 34.00. */
    static PedidoVendaActivity2 saleOf34(MainActivity main, String customer) {
        // The products are created before the screen opens so its product search can find them; 4
        // × 2.50 + 2 × 12.00 = 34.00.
        OrderData.product("CAN01", "Caneta azul", 2.50, 1.00, "");
        OrderData.product("CAD01", "Caderno 96 folhas", 12.00, 7.00, "");
        PedidoVendaActivity2 pva = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        Orders.pickCustomer(pva, customer);
        Orders.addProduct(pva, "Caneta", "4");
        Orders.addProduct(pva, "Caderno", "2");
        return pva;
    }

    /** Taps a discount field and types {@code digits} on the numpad, then OK. */
    /** Stores the order rule as the web panel's sync stores it for the profile (acessos_itens). */
    static void orderRule(String script) {
        // The row goes straight into acessos_itens under key CHECK_VALIDA_PEDIDO, bound to the
        // current profile id; the value column carries script text defining validaVenda, which
        // takes the order as JSON and returns a JSON reply.
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        ContentValues rule = new ContentValues();
        rule.put("sidacessoitem", "regra-1");
        rule.put("chave", "CHECK_VALIDA_PEDIDO");
        rule.put("valor", script);
        rule.put("idperfil", db.profileId);
        db.getWritableDatabase().insert("acessos_itens", null, rule);
    }

    static void numpad(View field, int... digits) {
        // The tap opens the numpad dialog; digits are pressed by their view ids and
        // ratingSubmitButton confirms, after which the main looper runs so the order totals
        // update.
        field.performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        for (int d : digits) pad.findViewById(d).performClick();
        pad.findViewById(R.id.ratingSubmitButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    static int savedOrders() {
        // Counts every row in pedidos, including any sample order, so tests compare it with a
        // count taken before saving.
        return (int) android.database.DatabaseUtils.queryNumEntries(
                DatabaseHelper.getInstanceFromApp().getReadableDatabase(), "pedidos");
    }

    /**
     * 10 % of 34.00 is 3.40, leaving 30.60; typing 5 in the value field then replaces it, leaving
     * 29.00 and a percent of 5 / 34 × 100 ≈ 14.71.
     */
    @Test
    public void discountsByPercentOrValueComeOffTheTotal() {
        MainActivity main = AppStart.start();
        OrderData.customer("Ana Mercearia", 0);
        PedidoVendaActivity2 pva = saleOf34(main, "Ana Mercearia");

        numpad(pva.percDescText, R.id.btnOne, R.id.btnZero); // 10 %
        assertEquals(3.40, pva.state.pedido.discountValue, 0.001);
        assertEquals(30.60, pva.state.pedido.totalValue, 0.001);
        // The total label updates after the order state, so it is polled while the state is
        // checked directly.
        Wait.until(() -> pva.vlrTotalText.getText().toString().equals(AppUtils.formatDecimal(30.60)));
        assertEquals(AppUtils.formatDecimal(3.40), pva.discountValueText.getText().toString());

        numpad(pva.discountValueText, R.id.btnFive); // 5.00
        assertEquals(29.0, pva.state.pedido.totalValue, 0.001);
        assertEquals(5.0 / 34 * 100, pva.state.pedido.discountPercent, 0.01);
    }

    /**
     * A customer with a limit of 20 buying 34.00: the label shows the limit, and saving opens an
     * alert with the excess of 14.00 while no row is added and the screen stays open.
     */
    @Test
    public void aSaleOverTheCustomersCreditLimitIsStoppedWithTheAlert() {
        MainActivity main = AppStart.start();
        OrderData.customer("Ana Mercearia", 0);
        OrderData.customer("Bruno Bazar", 20);
        int before = savedOrders();
        PedidoVendaActivity2 pva = saleOf34(main, "Bruno Bazar");
        assertEquals(View.VISIBLE, pva.limCreditoText.getVisibility());
        assertEquals(AppUtils.formatDecimal(20), pva.limCreditoText.getText().toString());

        Shadows.shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);
        ShadowLooper.idleMainLooper();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The excess may be shown as a negative amount, so the minus sign is stripped before
        // comparing.
        assertEquals(AppUtils.formatCurrency(14), ((TextView) alert.findViewById(R.id.txt_vlr_excedido)).getText().toString().replace("-", ""));
        assertEquals(before, savedOrders());
        assertFalse(pva.isFinishing());
    }

    /**
     * The script refuses when perc_desc exceeds 5. At 10 % the save shows the script's message,
     * which begins with fixed text and ends with ref_empresa; at 0 % the installments dialog opens
     * and its OK finishes the screen.
     */
    @Test
    public void theOrderRuleFromTheWebPanelRefusesOrLetsTheSaleThrough() {
        MainActivity main = AppStart.start();
        OrderData.customer("Ana Mercearia", 0);
        orderRule("function validaVenda(json) { var p = JSON.parse(json);"
                + " if (p.perc_desc > 5) return JSON.stringify({ok: false, msg: 'Desconto acima de 5% para ' + p.ref_empresa});"
                + " return JSON.stringify({ok: true}); }");
        PedidoVendaActivity2 pva = saleOf34(main, "Ana Mercearia");
        numpad(pva.percDescText, R.id.btnOne, R.id.btnZero);

        Shadows.shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String refusal = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(refusal, refusal.startsWith("Desconto acima de 5% para "));

        numpad(pva.percDescText, R.id.btnZero);
        // Clearing the shadow's dialogs makes the wait below succeed only on a dialog opened by
        // the second save.
        ShadowAlertDialog.reset();
        Shadows.shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Orders.save2(pva);
        assertTrue(pva.isFinishing());
    }

    /**
     * The script returns a plain string, not JSON; saving shows a dialog, and even after its
     * positive button no order is stored and the screen stays open.
     */
    @Test
    public void anOrderRuleReplyThatIsNoJsonDoesNotLetTheSaleThrough() {
        MainActivity main = AppStart.start();
        OrderData.customer("Ana Mercearia", 0);
        orderRule("function validaVenda(json) { return 'ok'; }");
        PedidoVendaActivity2 pva = saleOf34(main, "Ana Mercearia");
        int before = savedOrders();

        Shadows.shadowOf(pva).clickMenuItem(R.id.action_pedido_salvar);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, savedOrders());
        assertFalse(pva.isFinishing());
    }

    /**
     * The same screen is opened under each licence: the trial keeps freight and delivery date
     * enabled, while under the free licence every freight, carrier, delivery and purchase-order
     * control is disabled, the pro notice shows and the customer menu item opens a dialog.
     */
    @Test
    public void theFreeLicenceBlocksFreightCarrierAndDeliveryDateWhichTheTrialAllows() {
        MainActivity main = AppStart.start();
        PedidoVendaActivity2 trial = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        assertTrue(trial.freteSpinner.isEnabled());
        assertTrue(trial.dtEntregaPicker.isEnabled());

        Login2Activity.logout(); // leaving the online account leaves the free licence
        assertTrue(AppConfig.isFreeLicense());
        PedidoVendaActivity2 free = AppStart.open(PedidoVendaActivity2.class, AppStart.tapDrawerEntry(main, "Intent"));
        for (View v : new View[]{free.freteSpinner, free.transpSpinner, free.configTranspButton, free.statusFreteSpinner,
                free.dtEntregaPicker, free.ordemCompraEdit, free.vlrFreteEdit}) {
            assertFalse(v.isEnabled());
        }
        assertEquals(View.VISIBLE, free.versaoProText.getVisibility());
        Shadows.shadowOf(free).clickMenuItem(R.id.action_cad_cliente);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
