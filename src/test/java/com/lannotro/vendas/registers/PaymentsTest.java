/*
 * Covers payment terms and payment methods, each a list screen that opens its own edit screen. For
 * each kind, one test adds, edits and deletes a record. Another test adds a record and then tries
 * a second whose reference differs only in letter case. A save counts as accepted when the edit
 * screen is finishing and the row exists. It counts as refused when the screen stays open, the
 * message matches and nothing was written.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannotro.vendas.drawer.HomeCondPagtoEditActivity;
import com.lannotro.vendas.drawer.HomeFormaCobEdicaoActivity;
import com.lannotro.vendas.drawer.HomeLstCondPagtoActivity;
import com.lannotro.vendas.drawer.HomeLstFormaCobActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Payment terms and payment methods, each a list with its own edit screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private static <T extends android.app.Activity> T openFromDrawer(Class<T> type) {
        return AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
    }

    /**
     * Fills in reference and description and saves from the menu. It returns the same screen so
     * callers can check whether it closed.
     */
    private static HomeCondPagtoEditActivity saveTerm(HomeCondPagtoEditActivity edit, String reference, String description) {
        type(edit, R.id.txt_cond_pagto_edit_refer, reference);
        type(edit, R.id.txt_edicao_desc, description);
        menu(edit, R.id.action_salvar_cond_pagto);
        return edit;
    }

    @Test
    public void paymentTermIsAddedEditedAndRemoved() {
        HomeLstCondPagtoActivity list = openFromDrawer(HomeLstCondPagtoActivity.class);
        int before = count("cond_pagtos");
        menu(list, R.id.action_add_cond_pagto);
        HomeCondPagtoEditActivity edit = saveTerm(next(list, HomeCondPagtoEditActivity.class), "CP9", "30 dias");
        assertTrue(edit.isFinishing());
        assertEquals(1, count("cond_pagtos where referencia=? and ds_cond=?", "CP9", "30 dias"));
        back(list, edit);
        // After going back to the list, its adapter is polled until it holds the new term, since
        // the row position is then taken from the adapter's items.
        waitFor(() -> list.adapter.getCount() == before + 1);

        // The row position comes from the term itself, found by its reference, rather than from
        // assuming the new term sits last.
        int row = list.adapter.getPosition(findTerm(list, "CP9"));
        tapRow(list.listView, row);
        saveTerm(next(list, HomeCondPagtoEditActivity.class), "CP9", "30/60 dias");
        assertEquals(1, count("cond_pagtos where referencia=? and ds_cond=?", "CP9", "30/60 dias"));

        rowMenu(list.listView, row, R.id.img_menu_overflow, R.id.action_excluir);
        ok();
        assertEquals(before, count("cond_pagtos"));
    }

    /**
     * Scans the adapter in order and returns the first item whose reference matches exactly. A
     * missing reference fails the test with an AssertionError.
     */
    private static app.sales.db.PaymentTerm findTerm(HomeLstCondPagtoActivity list, String reference) {
        for (int i = 0; i < list.adapter.getCount(); i++)
            if (reference.equals(list.adapter.getItem(i).reference)) return list.adapter.getItem(i);
        throw new AssertionError("no term " + reference);
    }

    @Test
    public void paymentTermWithAReferenceAlreadyUsedIsRefused() {
        HomeLstCondPagtoActivity list = openFromDrawer(HomeLstCondPagtoActivity.class);
        menu(list, R.id.action_add_cond_pagto);
        saveTerm(next(list, HomeCondPagtoEditActivity.class), "CP9", "30 dias");
        menu(list, R.id.action_add_cond_pagto);
        // The lower-case "cp9" still clashes with the saved "CP9", so the reference check ignores
        // letter case.
        HomeCondPagtoEditActivity second = saveTerm(next(list, HomeCondPagtoEditActivity.class), "cp9", "Outra");
        assertFalse(second.isFinishing());
        assertEquals("O código cp9 já está sendo utilizado em outra condição de pagamento", message());
        assertEquals(0, count("cond_pagtos where ds_cond=?", "Outra"));
    }

    private static HomeFormaCobEdicaoActivity saveMethod(HomeFormaCobEdicaoActivity edit, String reference, String description) {
        // Waits until the screen holds its formaCobranca and a non-empty reference field before
        // typing, so the typed values come after that setup.
        waitFor(() -> edit.formaCobranca != null && edit.txtFormaRef.length() > 0);
        type(edit, R.id.txt_forma_cob_refer, reference);
        type(edit, R.id.txt_edicao_desc, description);
        menu(edit, R.id.action_salvar_forma_cobranca);
        return edit;
    }

    @Test
    public void paymentMethodIsAddedEditedAndRemoved() {
        HomeLstFormaCobActivity list = openFromDrawer(HomeLstFormaCobActivity.class);
        int before = count("formas_cobrancas");
        // The methods list's add entry carries the same menu id, action_add_cond_pagto, as the
        // terms list.
        menu(list, R.id.action_add_cond_pagto);
        HomeFormaCobEdicaoActivity edit = saveMethod(next(list, HomeFormaCobEdicaoActivity.class), "PIX", "Pix");
        assertTrue(edit.isFinishing());
        assertEquals(1, count("formas_cobrancas where referencia=? and ds_cob=?", "PIX", "Pix"));
        back(list, edit);
        waitFor(() -> list.adapter.getCount() == before + 1);

        // Unlike the terms test, this one takes the new method to be the list's last row.
        int row = list.adapter.getCount() - 1;
        tapRow(list.listView, row);
        saveMethod(next(list, HomeFormaCobEdicaoActivity.class), "PIX", "Pix instantâneo");
        assertEquals(1, count("formas_cobrancas where referencia=? and ds_cob=?", "PIX", "Pix instantâneo"));

        rowMenu(list.listView, row, R.id.img_menu_overflow, R.id.action_excluir);
        ok();
        assertEquals(before, count("formas_cobrancas"));
    }

    @Test
    public void paymentMethodWithAReferenceAlreadyUsedIsRefused() {
        HomeLstFormaCobActivity list = openFromDrawer(HomeLstFormaCobActivity.class);
        menu(list, R.id.action_add_cond_pagto);
        saveMethod(next(list, HomeFormaCobEdicaoActivity.class), "PIX", "Pix");
        menu(list, R.id.action_add_cond_pagto);
        HomeFormaCobEdicaoActivity second = saveMethod(next(list, HomeFormaCobEdicaoActivity.class), "pix", "Outra");
        assertFalse(second.isFinishing());
        assertEquals("O código pix já está sendo utilizado em outra forma de cobrança", message());
        assertEquals(0, count("formas_cobrancas where ds_cob=?", "Outra"));
    }
}
