/*
 * Drives the flex-period and send-list screens under Robolectric. Each test opens its list from
 * the main screen's drawer, adds a record through the menu dialog, renames it and deletes it from
 * the row's overflow menu. Each step is checked against the database by counting rows. The count
 * taken before the add lets the last check prove the record is gone without assuming the table
 * started empty.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;

import com.lannotro.vendas.drawer.HomeListasEnvioActivity;
import com.lannotro.vendas.drawer.HomeLstFlexActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flex periods and catalogue send lists: named in a dialog, changed and deleted from each row's menu. */
@RunWith(RobolectricTestRunner.class)
public class FlexAndSendListsTest {

    /**
     * Starts the main screen, taps the drawer entry labelled with the activity's simple name, and
     * returns the screen that tap opened, typed as the requested class.
     */
    private static <T extends android.app.Activity> T openFromDrawer(Class<T> type) {
        return AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
    }

    @Test
    public void flexPeriodIsAddedEditedAndRemoved() {
        HomeLstFlexActivity list = openFromDrawer(HomeLstFlexActivity.class);
        int before = count("flex");
        menu(list, R.id.action_criar_flex);
        type(dialog(), R.id.txt_flex_ds_flex, "Flex de março");
        type(dialog(), R.id.txt_flex_vlr_credito, "150.00");
        ok();
        assertEquals(1, count("flex where ds_flex=? and vlr_credito=150", "Flex de março"));

        // The adapter is polled until it holds one more row than before, because the row position
        // is looked up in the list view next and must include the new record.
        waitFor(() -> list.flexAdapter.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_row_ds_flex, "Flex de março");
        rowMenu(list.listView, row, R.id.img_menu_overflow, R.id.action_flex_alterar);
        type(dialog(), R.id.txt_flex_ds_flex, "Flex de abril");
        ok();
        assertEquals(1, count("flex where ds_flex=?", "Flex de abril"));

        // Reuses the row position found before the rename, so it relies on renaming leaving the
        // record at the same position.
        rowMenu(list.listView, row, R.id.img_menu_overflow, R.id.action_flex_excluir);
        ok();
        assertEquals(before, count("flex"));
    }

    @Test
    public void sendListIsAddedEditedAndRemoved() {
        HomeListasEnvioActivity list = openFromDrawer(HomeListasEnvioActivity.class);
        int before = count("listas_envio");
        menu(list, R.id.action_criar_rota);
        type(dialog(), R.id.txt_le_ds_le, "Clientes do interior");
        ok();
        assertEquals(1, count("listas_envio where ds_le=?", "Clientes do interior"));

        waitFor(() -> list.envioAdapter.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_row_ds_lista_envio, "Clientes do interior");
        rowMenu(list.listView, row, R.id.img_menu_overflow_lista_envio, R.id.action_le_alterar);
        type(dialog(), R.id.txt_le_ds_le, "Clientes da capital");
        ok();
        assertEquals(1, count("listas_envio where ds_le=?", "Clientes da capital"));

        rowMenu(list.listView, row, R.id.img_menu_overflow_lista_envio, R.id.action_le_excluir);
        ok();
        assertEquals(before, count("listas_envio"));
    }
}
