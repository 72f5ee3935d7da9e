/*
 * Robolectric tests of the customer register that drive the real screens from the drawer and check
 * results with SQL counts and values on the empresas table. Each test opens the list with
 * openList, adds customers through addManually and save, and asserts on rows, messages or stored
 * columns. One test also opens the second list screen directly to check its search filter.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannotro.vendas.drawer.HomeEmpresaEdicaoActivity;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer register: its list from the drawer and the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /**
     * Starts the app, taps the drawer entry named after the list class and returns the list that
     * opens.
     */
    private static HomeLstEmpresasActivity openList() {
        Class<HomeLstEmpresasActivity> type = HomeLstEmpresasActivity.class;
        return AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
    }

    /** The list's add entry, "Manual" in its choice, and the edit screen it opens. */
    private static HomeEmpresaEdicaoActivity addManually(HomeLstEmpresasActivity list) {
        menu(list, R.id.action_add_empresa);
        choose(1);
        return next(list, HomeEmpresaEdicaoActivity.class);
    }

    /**
     * Only the name is typed before saving through the menu. Every other field keeps what the
     * screen put there.
     */
    private static void save(HomeEmpresaEdicaoActivity edit, String name) {
        type(edit, R.id.txt_nome_emp2, name);
        menu(edit, R.id.action_salvar_empresa);
    }

    @Test
    public void customerIsAddedEditedAndRemoved() {
        HomeLstEmpresasActivity list = openList();
        // count takes a table, optionally followed by a where clause whose ? marks take the extra
        // arguments.
        int before = count("empresas");
        HomeEmpresaEdicaoActivity edit = addManually(list);
        save(edit, "Mercado Bom Preço");
        assertEquals(1, count("empresas where nome=?", "Mercado Bom Preço"));
        // Goes back to the list so the next row lookup sees the saved customer.
        back(list, edit);

        int row = rowWith(list.listView, R.id.txt_row_empresa_nome, "Mercado Bom Preço");
        // The row's edit button opens that customer. Saving the new name must change it, not add a
        // second row.
        tapInRow(list.listView, row, R.id.btn_row_empresa_editar);
        save(next(list, HomeEmpresaEdicaoActivity.class), "Mercado Bom Preço Ltda");
        assertEquals(1, count("empresas where nome=?", "Mercado Bom Preço Ltda"));
        back(list, edit);

        row = rowWith(list.listView, R.id.txt_row_empresa_nome, "Mercado Bom Preço Ltda");
        // The row's btn_row_empresa_historico button leads to removal here: after OK, the count
        // returns to its starting value.
        tapInRow(list.listView, row, R.id.btn_row_empresa_historico);
        ok();
        assertEquals(before, count("empresas"));
    }

    @Test
    public void customerWithoutANameIsRefused() {
        HomeLstEmpresasActivity list = openList();
        int before = count("empresas");
        HomeEmpresaEdicaoActivity edit = addManually(list);
        // A name of only spaces counts as no name.
        save(edit, "  ");
        // On refusal the edit screen stays open and nothing is written.
        assertFalse(edit.isFinishing());
        assertEquals("O nome deve ser preenchido", message());
        assertEquals(before, count("empresas"));
    }

    @Test
    public void customerWithAnEmptyCreditLimitIsSavedWithNoLimit() {
        HomeLstEmpresasActivity list = openList();
        HomeEmpresaEdicaoActivity edit = addManually(list);
        type(edit, R.id.txt_limite_cred, "");
        save(edit, "Padaria Sol");
        // An empty limit field is stored as 0, read back as text.
        assertEquals("0", value("select limite_cred from empresas where nome=?", "Padaria Sol"));
    }

    @Test
    public void theSecondCustomerListFiltersByTheTextTypedInItsSearch() {
        HomeLstEmpresasActivity list = openList();
        save(addManually(list), "Padaria Sol");
        save(addManually(list), "Mercado Lua");
        // The second list is opened with a plain intent from the first, not from the drawer.
        com.lannotro.vendas.drawer.HomeLstEmpresasActivity2 list2 = com.lannotro.vendas.testing.AppStart.open(
                com.lannotro.vendas.drawer.HomeLstEmpresasActivity2.class,
                new android.content.Intent(list, com.lannotro.vendas.drawer.HomeLstEmpresasActivity2.class));
        // More than one row must show first, so the later count of 1 proves the search narrowed
        // the list.
        waitFor(() -> list2.adapter.getCount() > 1);
        // The search view is the action view of the toolbar's search item. setQuery with submit
        // set to true applies the text as if it had been entered.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) list2.findViewById(R.id.toolbar)).getMenu();
        ((android.widget.SearchView) menu.findItem(R.id.search).getActionView()).setQuery("Padaria", true);
        waitFor(() -> list2.adapter.getCount() == 1);
        // Only Padaria Sol matches, so it is the first row.
        assertEquals(0, rowWith(list2.listView, R.id.txt_row_empresa_nome, "Padaria Sol"));
    }
}
