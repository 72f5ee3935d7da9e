package com.lannotro.vendas.drawer;

import android.app.Activity;

import app.listener.ErrorListener;
import app.sales.db.BillTitle;

/**
 * onError receives the chosen account and opens the move dialog, chaining the listeners so
 * the pending list reloads afterwards.
 */
public class PendingMoveOptionCallback implements ErrorListener {
    public final FinanTitulosEfetuadosPendentesActivity.TituloAbertoClickListener clickListener;
    public final Activity activity;
    public final BillTitle titulo;

    public PendingMoveOptionCallback( FinanTitulosEfetuadosPendentesActivity.TituloAbertoClickListener listener, Activity activity, BillTitle titulo ){
        this.clickListener = listener;
        this.activity = activity;
        this.titulo = titulo;
    }

    @Override
    public void onError( Object account ) {
        HomeReceitasDespesasActivity.moverTitulo( this.activity, this.titulo, new PendingMoveConfirmListener( this, account ));
    }
}
