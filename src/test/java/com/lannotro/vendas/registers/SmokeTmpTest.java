package com.lannotro.vendas.registers;

import android.app.Activity;
import android.content.Intent;
import com.lannotro.vendas.drawer.*;
import com.lannotro.vendas.testing.AppStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    @Test
    public void openAll() throws Exception {
        MainActivity main = AppStart.start();
        Class<?>[] all = {HomeLstEmpresasActivity.class, HomeLstProdutosActivity.class, HomeLstTabPrecosActivity.class,
            HomeLstCategoriasActivity.class, HomeLstClassificacoesActivity.class, HomeLstCondPagtoActivity.class,
            HomeLstFormaCobActivity.class, HomeLstMarcasActivity.class, HomeLstVendedoresActivity.class,
            HomeLstUsuariosActivity.class, HomeListasEnvioActivity.class, HomeLstCargasActivity.class,
            HomeLstRotasActivity.class, HomeLstFlexActivity.class};
        StringBuilder sb = new StringBuilder();
        for (Class<?> c : all) {
            try {
                Intent i = AppStart.tapDrawerEntry(main, c.getSimpleName());
                sb.append(c.getSimpleName()).append(" -> ").append(i == null ? "null" : i.getComponent().getClassName()).append('\n');
                if (i != null && i.getComponent().getClassName().equals(c.getName())) {
                    AppStart.open((Class<Activity>) c, i);
                    sb.append("  opened\n");
                }
            } catch (Throwable t) {
                sb.append("  FAIL ").append(t).append('\n');
                for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("com.lannotro") || e.getClassName().startsWith("app.")) sb.append("     at ").append(e).append('\n');
                Throwable c2 = t.getCause(); while (c2 != null) { sb.append("  cause ").append(c2).append('\n'); for (StackTraceElement e : c2.getStackTrace()) if (e.getClassName().startsWith("com.lannotro") || e.getClassName().startsWith("app.")) sb.append("     at ").append(e).append('\n'); c2 = c2.getCause(); }
            }
        }
        System.out.println("SMOKE\n" + sb);
    }
}
