/*
 * Callback chain for moving a card expense entry to another account. The outer onError receives
 * the chosen Conta and passes the selected item to HomeReceitasDespesasActivity.moveLancamento.
 * The inner callback then updates the cards screen. The cards activity supplies the adapter, list
 * view and refresh methods, while the separate Activity is the context for the move.
 */
package app.report;

import android.app.Activity;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.ui2.SelectedItem;

public class MoveContaCallback implements ErrorListener {
    public final Activity activity;
    public final HomeCartoesDespesasActivity cardsActivity;
    public final SelectedItem adapter;

    public MoveContaCallback(HomeCartoesDespesasActivity activity, Activity activity1, SelectedItem f) {
        this.cardsActivity = activity;
        this.activity = activity1;
        this.adapter = f;
    }

    @Override
    public void onError(Object obj) {
        HomeReceitasDespesasActivity.moveLancamento(this.activity, (Conta) obj, this.adapter.item, new ErrorListener() {
            @Override
            public void onError(Object result) {
                // Removal, invalidation and both refreshes all run before the toast, which names
                // the destination account.
                cardsActivity.adapter.removeItem(MoveContaCallback.this.adapter);
                cardsActivity.adapter.notifyDataSetInvalidated();
                cardsActivity.listView.invalidateViews();
                cardsActivity.refreshHome();
                cardsActivity.refreshLancamentos();
                Toast.makeText(cardsActivity, VMApp.getFormattedString(R.string.lancamento_movido_para, ((Conta) obj).nome), Toast.LENGTH_LONG).show();
            }
        });
    }
}
