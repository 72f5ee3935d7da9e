/*
 * Confirmation callback that passes the given account, the transaction's baixa, the newly
 * confirmed value and the error listener to the monthly sales chart activity's moverLancamento.
 * The previous value it receives is ignored.
 */
package app.report;

import app.listener.ConfirmCallback;
import app.listener.ErrorListener;
import app.sales.db.Transaction;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeVendasMesGraficoActivity;

public final class VendasMesCallback implements ConfirmCallback {
    public final ErrorListener callback;
    public final Transaction dados;
    public final Conta conta;


    public VendasMesCallback(Conta conta, Transaction dados, ErrorListener callback) {
        this.conta = conta;
        this.dados = dados;
        this.callback = callback;
    }

    @Override
    public void onConfirm(Boolean currentValue, Boolean previousValue) {
        HomeVendasMesGraficoActivity.moverLancamento(conta, dados.baixa, currentValue, callback);
    }
}
