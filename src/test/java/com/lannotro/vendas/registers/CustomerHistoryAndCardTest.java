/*
 * Robolectric tests that start the app, save one customer straight to the database and reach it
 * through the customer list. They then check its history dialog, its card sent as text, and that
 * the order history screen survives being destroyed while its load is still queued. Every test
 * begins with listWith, which starts the app and waits for the new row. The steps after that go
 * through the statically imported Screen helpers.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lannotro.vendas.drawer.HistPedidosActivity;
import com.lannotro.vendas.drawer.HomeEmpresaEdicaoActivity;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/** A customer's history (tap on the row's picture) and card (edit screen's menu), from the customer list. */
@RunWith(RobolectricTestRunner.class)
public class CustomerHistoryAndCardTest {

    /**
     * Saves a customer with the given name, credit limit and buyer phone, with buyer name and
     * e-mail fixed so the card test can look for them. It then opens the list from the drawer and
     * returns it once the customer's row is shown.
     */
    private static HomeLstEmpresasActivity listWith(String name, double creditLimit, String buyerPhone) {
        com.lannotro.vendas.drawer.MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Company2 c = new Company2();
        c.name = name;
        c.typeEmployer = "S";
        // The code comes from the database helper's peekCompanyCode, keyed on whether the active
        // profile has an agency.
        c.reference = db.peekCompanyCode(AppUtils.getActiveProfile().hasAgency());
        c.creditLimit = creditLimit;
        c.buyerName = "Rita";
        c.buyerPhone = buyerPhone;
        c.buyerEmail = "rita@exemplo.com.br";
        db.save(c);
        HomeLstEmpresasActivity list = AppStart.open(HomeLstEmpresasActivity.class,
                AppStart.tapDrawerEntry(main, HomeLstEmpresasActivity.class.getSimpleName()));
        // rowWith throws an AssertionError while the row is missing. Turning that into false lets
        // waitFor keep polling until the list shows the customer.
        waitFor(() -> { try { rowWith(list.listView, R.id.txt_row_empresa_nome, name); return true; } catch (AssertionError e) { return false; } });
        return list;
    }

    /**
     * Reads a TextView of the dialog as a String. A missing id or a view of another kind fails the
     * test.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void theHistoryShowsTheCustomerAndItsCredit() {
        HomeLstEmpresasActivity list = listWith("Armazém São José", 750, "");
        int row = rowWith(list.listView, R.id.txt_row_empresa_nome, "Armazém São José");
        // Tapping the row's picture opens the history dialog.
        tapInRow(list.listView, row, R.id.img_badge_cliente);
        Dialog hist = dialog();
        // The dialog can appear before its fields are filled, so nothing is read until the name is
        // there.
        waitFor(() -> text(hist, R.id.txt_row_empresa_mov_nome).length() > 0);
        assertEquals("Armazém São José", text(hist, R.id.txt_row_empresa_mov_nome));
        assertEquals(AppUtils.formatCurrency(750), text(hist, R.id.txt_row_empresa_mov_vlr_limite_cred));
        // Both the limit and the remaining balance are expected at 750 for the newly saved
        // customer.
        assertEquals(AppUtils.formatCurrency(750), text(hist, R.id.txt_row_empresa_mov_vlr_saldo_limite_cred));

        // The dialog's view button leads to the edit screen with the same customer loaded.
        hist.findViewById(R.id.btn_emp_view).performClick();
        HomeEmpresaEdicaoActivity edit = next(list, HomeEmpresaEdicaoActivity.class);
        assertEquals("Armazém São José", edit.editNome.getText().toString());
    }

    @Test
    public void theCardGoesOutAsText() {
        HomeLstEmpresasActivity list = listWith("Bazar Estrela", 0, "(11) 3333-4444");
        int row = rowWith(list.listView, R.id.txt_row_empresa_nome, "Bazar Estrela");
        tapInRow(list.listView, row, R.id.btn_row_empresa_editar);
        HomeEmpresaEdicaoActivity edit = next(list, HomeEmpresaEdicaoActivity.class);
        // The card is sent from the edit screen's menu, and the choice that follows picks the
        // format.
        menu(edit, R.id.action_enviar_ficha_cadastral);
        choose(2); // "send as text"
        // What starts is a chooser. The real send intent sits in its EXTRA_INTENT, and the card
        // text is in that intent's EXTRA_TEXT.
        Intent chooser = Shadows.shadowOf(edit).getNextStartedActivity();
        String card = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Passing card as the message prints the whole card when a line is missing.
        assertTrue(card, card.contains("Bazar Estrela"));
        assertTrue(card, card.contains("Fone do comprador: (11) 3333-4444"));
        assertTrue(card, card.contains("E-mail do comprador: rita@exemplo.com.br"));
    }

    @Test
    public void leavingTheOrderHistoryBeforeItLoadsKeepsTheAppRunning() {
        HomeLstEmpresasActivity list = listWith("Mercearia Boa Vista", 0, "");
        tapInRow(list.listView, rowWith(list.listView, R.id.txt_row_empresa_nome, "Mercearia Boa Vista"), R.id.img_badge_cliente);
        // From here on, AsyncTask work is queued in this executor instead of running, until
        // runAll.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        // The override is in place before this click, so the history screen's load is among the
        // held tasks.
        dialog().findViewById(R.id.btn_emp_hist).performClick();
        Intent it = Shadows.shadowOf(list).getNextStartedActivity();
        // Other activities may have been recorded before, so intents are skipped until the history
        // screen's one.
        while (!HistPedidosActivity.class.getName().equals(it.getComponent().getClassName()))
            it = Shadows.shadowOf(list).getNextStartedActivity();
        // The screen is created from that intent and torn down while its load is still queued.
        Robolectric.buildActivity(HistPedidosActivity.class, it).setup().pause().destroy();
        // runAll runs the held work after destruction and returns how many tasks ran. At least one
        // proves a load was really pending.
        assertTrue(loads.runAll() > 0);
        // Runs what the tasks posted back to the main thread. The test passes if none of it throws
        // against the destroyed screen.
        idle();
    }
}
