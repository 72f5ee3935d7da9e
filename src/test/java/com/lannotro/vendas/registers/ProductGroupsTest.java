/*
 * Exercises three grouping registers: categories, classifications and brands, each edited through
 * a dialog on its list screen. Each test adds a record from the menu, taps its row to rename it,
 * and deletes it from the row's overflow menu. Each step is checked by counting rows in the
 * matching table. A last test checks that a brand reference differing only in letter case is
 * refused.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lannotro.vendas.drawer.HomeLstCategoriasActivity;
import com.lannotro.vendas.drawer.HomeLstClassificacoesActivity;
import com.lannotro.vendas.drawer.HomeLstMarcasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Categories, classifications and brands: the product groupings of the "Cadastros" drawer group. */
@RunWith(RobolectricTestRunner.class)
public class ProductGroupsTest {

    /**
     * Starts the main screen, taps the drawer entry named after the activity class, and returns
     * the screen it opened.
     */
    private static <T extends android.app.Activity> T openFromDrawer(Class<T> type) {
        MainActivity main = AppStart.start();
        return AppStart.open(type, AppStart.tapDrawerEntry(main, type.getSimpleName()));
    }

    @Test
    public void categoryIsAddedEditedAndRemoved() {
        HomeLstCategoriasActivity screen = openFromDrawer(HomeLstCategoriasActivity.class);
        ListView list = screen.listView;
        int before = count("categorias");
        menu(screen, R.id.action_add_categoria);
        type(dialog(), R.id.txt_categoria_ds_cat, "Bebidas");
        ok();
        assertEquals(1, count("categorias where ds_cat=?", "Bebidas"));

        // The new category is taken to be the list's last row, and tapping that row opens the same
        // dialog for editing.
        tapRow(list, list.getCount() - 1);
        type(dialog(), R.id.txt_categoria_ds_cat, "Bebidas frias");
        ok();
        assertEquals(1, count("categorias where ds_cat=?", "Bebidas frias"));

        // Deletion also targets the last row, so the renamed category must still be there.
        rowMenu(list, list.getCount() - 1, R.id.img_menu_overflow, R.id.action_excluir);
        ok();
        assertEquals(before, count("categorias"));
    }

    @Test
    public void classificationIsAddedEditedAndRemoved() {
        HomeLstClassificacoesActivity screen = openFromDrawer(HomeLstClassificacoesActivity.class);
        ListView list = screen.listView;
        int before = count("classificacoes");
        menu(screen, R.id.action_add_classif);
        type(dialog(), R.id.txt_classif_ds_classif, "Curva A");
        ok();
        assertEquals(1, count("classificacoes where ds_classif=?", "Curva A"));

        tapRow(list, list.getCount() - 1);
        type(dialog(), R.id.txt_classif_ds_classif, "Curva B");
        ok();
        assertEquals(1, count("classificacoes where ds_classif=?", "Curva B"));

        rowMenu(list, list.getCount() - 1, R.id.img_menu_overflow, R.id.action_excluir);
        ok();
        // Comparing against the count taken before the add lets the test pass whatever rows the
        // table already held.
        assertEquals(before, count("classificacoes"));
    }

    @Test
    public void brandIsAddedEditedAndRemoved() {
        HomeLstMarcasActivity screen = openFromDrawer(HomeLstMarcasActivity.class);
        ListView list = screen.listView;
        int before = count("marcas");
        // The brands list's add entry carries the menu id action_add_cond_pagto.
        menu(screen, R.id.action_add_cond_pagto);
        type(dialog(), R.id.txt_marca_refer, "M1");
        type(dialog(), R.id.txt_marca_ds_marca, "Acme");
        ok();
        assertEquals(1, count("marcas where ds_marca=?", "Acme"));

        tapRow(list, list.getCount() - 1);
        type(dialog(), R.id.txt_marca_ds_marca, "Acme Ltda");
        ok();
        // Only the name is retyped. Checking that the reference is still M1 shows the edit keeps
        // the other field.
        assertEquals(1, count("marcas where ds_marca=? and referencia=?", "Acme Ltda", "M1"));

        rowMenu(list, list.getCount() - 1, R.id.img_menu_overflow, R.id.action_excluir);
        ok();
        assertEquals(before, count("marcas"));
    }

    @Test
    public void brandWithAReferenceAlreadyUsedIsRefused() {
        HomeLstMarcasActivity screen = openFromDrawer(HomeLstMarcasActivity.class);
        menu(screen, R.id.action_add_cond_pagto);
        type(dialog(), R.id.txt_marca_refer, "M1");
        type(dialog(), R.id.txt_marca_ds_marca, "Acme");
        ok();
        menu(screen, R.id.action_add_cond_pagto);
        // "m1" differs from the saved "M1" only in case and is still refused with the app's
        // message, so no row named "Outra" is saved.
        type(dialog(), R.id.txt_marca_refer, "m1");
        type(dialog(), R.id.txt_marca_ds_marca, "Outra");
        ok();
        assertEquals(0, count("marcas where ds_marca=?", "Outra"));
        assertEquals("O código m1 já está sendo utilizado em outra marca", message());
    }
}
