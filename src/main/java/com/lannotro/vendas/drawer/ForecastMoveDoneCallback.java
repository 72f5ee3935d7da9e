/*
 * Runs after a forecast move, whatever result it is given. It reloads the forecast screen reached
 * through the listener chain, refreshes AccountLoader, and shows a long toast naming the target
 * account.
 */
package com.lannotro.vendas.drawer;

import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.listener.ErrorListener;

public class ForecastMoveDoneCallback implements ErrorListener {
    public final ForecastMoveConfirmListener confirmListener;

    public ForecastMoveDoneCallback( ForecastMoveConfirmListener confirmListener ){
        this.confirmListener = confirmListener;
    }

    @Override
    public void onError( Object result ) {
        Conta conta = (Conta) this.confirmListener.conta;
        // The chain goes confirm listener to option callback to click listener to its parent
        // activity; any null link here throws.
        this.confirmListener.optionCallback.clickListener.parentActivity.recarregar();
        AccountLoader.refresh();
        Toast.makeText( this.confirmListener.optionCallback.activity, VMApp.getFormattedString( R.string.lancamento_movido_para, conta.nome ), Toast.LENGTH_LONG ).show();
    }
}
