/*
 * UI-thread step after DespesasLoader: titles the screen with the account name, fades in the month
 * and balance labels, then shows the balance as currency with a style FlexHelper picks from the
 * value.
 */
package com.lannotro.vendas.drawer;

import app.sales.ui.FlexHelper;
import app.util.AnimationHelper;
import app.util.AppUtils;

public class DespesasUiUpdate implements Runnable {

    public final DespesasLoader loader;

    public DespesasUiUpdate(DespesasLoader l) {
        loader = l;
    }

    @Override
    public void run() {
        HomeCartoesDespesasActivity ac =  loader.activity;
        ac.setTitle(ac.conta.nome);
        AnimationHelper.fadeIn(loader.owner, ac.txtMes);
        AnimationHelper.fadeIn(loader.owner, ac.txtVlrSaldo);
        ac.txtVlrSaldo.setText(AppUtils.formatCurrency(ac.conta.vlrSaldo));
        FlexHelper.setValueStyle(ac.txtVlrSaldo, ac.conta.vlrSaldo);
    }

}
