package com.lannotro.vendas.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountLedgerTest {

    @Test
    public void probe() throws Exception {
        MainActivity main = AppStart.start();
        Intent intent = AppStart.tapDrawerEntry(main, HomeContasActivity.class.getSimpleName());
        assertNotNull(intent);
        HomeContasActivity contas = AppStart.open(HomeContasActivity.class, intent);
        for (int i = 0; i < 20; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("ACCOUNTS " + contas.contasAdapter.getCount() + " " + contas.balanceText.getText());
        for (int i = 0; i < contas.contasAdapter.getCount(); i++) {
            System.out.println("ACC " + contas.contasAdapter.getItem(i).id + " " + contas.contasAdapter.getItem(i).nome + " " + contas.contasAdapter.getItem(i).tipoConta);
        }
    }
}
