package com.lannotro.vendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsTheDrawerGroupsAndOpensAnEntry() {
        MainActivity main = AppStart.start();
        assertEquals(6, main.drawerPresenter.sections.size());
        Intent intent = AppStart.tapDrawerEntry(main, HomeLstEmpresasActivity.class.getSimpleName());
        assertNotNull(intent);
        assertEquals(HomeLstEmpresasActivity.class.getName(), intent.getComponent().getClassName());
        AppStart.open(HomeLstEmpresasActivity.class, intent);
    }
}
