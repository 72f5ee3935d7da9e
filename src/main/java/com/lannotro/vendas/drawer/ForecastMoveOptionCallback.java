package com.lannotro.vendas.drawer;

import android.app.Activity;

import app.listener.ErrorListener;
import app.sales.db.BillTitle;

/**
 * onError receives the chosen account and opens the move dialog, chaining the listeners so
 * the forecast screen reloads afterwards.
 */
public class ForecastMoveOptionCallback implements ErrorListener {
    public final FinanTitulosPrevistoActivity2.TituloClickListener clickListener;
    public final Activity activity;
    public final BillTitle titulo;

    public ForecastMoveOptionCallback( FinanTitulosPrevistoActivity2.TituloClickListener listener, Activity activity, BillTitle titulo ){
        this.clickListener = listener;
        this.activity = activity;
        this.titulo = titulo;
    }

    @Override
    public void onError( Object account ) {
        HomeReceitasDespesasActivity.moverTitulo( this.activity, this.titulo, new ForecastMoveConfirmListener( this, account ));
    }
}
