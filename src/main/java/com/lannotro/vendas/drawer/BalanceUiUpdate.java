package com.lannotro.vendas.drawer;

import app.sales.ui.FlexHelper;
import app.util.AppUtils;

/**
 * Update UI balance
 */
public class BalanceUiUpdate implements Runnable {
    /**
     * Posted by BalanceTask to update the account header on the UI thread.
     */
    public final BalanceTask task;
    public final double total;

    public BalanceUiUpdate(BalanceTask task, double total) {
        this.task = task;
        this.total = total;
    }

    @Override
    public void run() {
        task.owner.setTitle(task.owner.conta.nome);
        FlexHelper.setBackgroundByValue(task.owner.saldoBancoView, total);
        FlexHelper.setBackgroundByValue(task.owner.saldoView, total);
        task.owner.limiteView.setText(AppUtils.formatDecimal(task.owner.conta.vlrLimite));
        FlexHelper.setValueStyle(task.owner.limiteView, task.owner.conta.vlrLimite);
        // useTotal shows the combined total. Otherwise only the account's own balance is shown.
        double initialBalance = task.owner.useTotal ? total : task.owner.conta.vlrSaldo;
        task.owner.saldoView.setText(AppUtils.formatCurrency(initialBalance));
        FlexHelper.setValueStyle(task.owner.saldoView, initialBalance);
        task.owner.inicialView.setText(AppUtils.formatDecimal(task.owner.conta.vlrInicial));
        FlexHelper.setValueStyle(task.owner.inicialView, task.owner.conta.vlrInicial);
    }
}
