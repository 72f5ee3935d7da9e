/*
 * Builds the monthly sales bar chart on a background thread from the owner's chart, account loader
 * and period calendar. It then posts a ChartRedrawRunnable to the UI thread to fade in the month
 * label. Any exception is printed, and the fade-in is skipped.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;

import com.lannotro.vendas.finan.FinanView12VendasResumoGrafico;

/**
 * Runnable para configuração do gráfico de vendas.
 */
public class GraficoSetupRunnable implements Runnable {
    public final HomeVendasMesGraficoActivity owner;
    public final Activity hostActivity;

    public GraficoSetupRunnable(HomeVendasMesGraficoActivity owner, Activity hostActivity) {
        this.owner = owner;
        this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        try {
            FinanView12VendasResumoGrafico.settupGrapthVendasMes(owner.barChart, owner, owner.contasManager, owner.periodo.calendar);
            owner.runOnUiThread(new ChartRedrawRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
