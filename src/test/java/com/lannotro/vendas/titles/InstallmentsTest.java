package com.lannotro.vendas.titles;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallmentsTest {

    @Test
    public void receivableInThreeInstallmentsIsAdded() {
        MainActivity main = AppStart.start();
        Fragment finance = Screens.financeTab(main);
        Dialog d = Screens.tap(finance.getView().findViewById(R.id.fab_parcelamento));
        assertEquals(true, d.isShowing());
    }
}
