package com.lannotro.vendas.drawer;

import app.util.AnimationHelper;

/**
 * Runnable executado na thread de UI após a montagem do gráfico.
 */
public class ChartRedrawRunnable implements Runnable {
    public final GraficoSetupRunnable setup;

    public ChartRedrawRunnable(GraficoSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void run() {
        // Fades in the month label once the chart is built.
        AnimationHelper.fadeIn(setup.hostActivity, setup.owner.monthText);
    }
}
