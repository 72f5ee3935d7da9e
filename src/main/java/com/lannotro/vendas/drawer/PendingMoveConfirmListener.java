/*
 * Confirm callback that moves the chosen pending title into the picked account. The first
 * confirmation flag is the move mode, and a done callback reloads the pending list afterwards.
 */
package com.lannotro.vendas.drawer;

import com.lannotro.vendas.dao.Conta;

import app.listener.ConfirmCallback;

public class PendingMoveConfirmListener implements ConfirmCallback {
    public final PendingMoveOptionCallback optionCallback;
    public final Object conta;

    public PendingMoveConfirmListener( PendingMoveOptionCallback optionCallback, Object conta ){
        this.optionCallback = optionCallback;
        this.conta = conta;
    }

    @Override
    public void onConfirm( Boolean which, Boolean b2 ) {
        // The account arrives as Object, so it must be a Conta here or the cast fails.
        HomeReceitasDespesasActivity.moveTitulo( (Conta) this.conta, this.optionCallback.titulo, which, new PendingMoveDoneCallback(this) );
    }
}
