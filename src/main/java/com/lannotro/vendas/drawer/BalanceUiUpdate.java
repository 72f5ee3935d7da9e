/*
 * Runs on the UI thread after BalanceTask and copies the figures it stored on owner.currentConta,
 * plus the passed total, into the owner's title and three text views.
 */
package com.lannotro.vendas.drawer;

import app.sales.ui.FlexHelper;
import app.util.AppUtils;

/**
 * Update UI balance
 */
public class BalanceUiUpdate implements Runnable {
    public final BalanceTask task;
    public final double total;

    public BalanceUiUpdate(BalanceTask task, double total) {
        this.task = task;
        this.total = total;
    }

    @Override
    public void run() {
        task.owner.setTitle(task.owner.currentConta.nome);
        // The background colour follows the combined total even when the text shows only the
        // period balance.
        FlexHelper.setBackgroundByValue(task.owner.balanceText, total);
        FlexHelper.setBackgroundByValue(task.owner.balanceText, total);
        task.owner.initialBalanceText.setText(AppUtils.formatDecimal(task.owner.currentConta.vlrLimite));
        FlexHelper.setValueStyle(task.owner.initialBalanceText, task.owner.currentConta.vlrLimite);
        // With vlrLimite 100 and vlrSaldo -30, a unified balance shows 70; otherwise it shows -30.
        double initialBalance = task.owner.saldoUnificado ? total : task.owner.currentConta.vlrSaldo;
        task.owner.balanceText.setText(AppUtils.formatCurrency(initialBalance));
        FlexHelper.setValueStyle(task.owner.balanceText, initialBalance);
        task.owner.forecastText.setText(AppUtils.formatDecimal(task.owner.currentConta.vlrInicial));
        FlexHelper.setValueStyle(task.owner.forecastText, task.owner.currentConta.vlrInicial);
    }
}
