package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;

import com.lannotro.vendas.drawer.HomeLstCargasActivity;
import com.lannotro.vendas.drawer.HomeLstRotasActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routes and loads: lists named in a dialog, changed and deleted from each row's menu. */
@RunWith(RobolectricTestRunner.class)
public class RoutesAndLoadsTest {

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

        waitFor(() -> list.adapter.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_row_ds_rota, "Centro segunda-feira");
        rowMenu(list.listView, row, R.id.img_menu_overflow_rota, R.id.action_rota_alterar);
        type(dialog(), R.id.txt_rota_ds_rota, "Centro terça-feira");
        ok();
        assertEquals(1, count("rotas where ds_rota=?", "Centro terça-feira"));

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
}
