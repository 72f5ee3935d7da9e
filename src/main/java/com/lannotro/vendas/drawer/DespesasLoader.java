/*
 * Background job for the single-account screen: computes the balance of the activity's conta for
 * its current period and posts a DespesasUiUpdate to show it. On any exception the trace is
 * printed and nothing is posted.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;

import com.lannotro.vendas.dao.Conta;

import app.sales.db.DatabaseHelper;
import app.util.FinanceQueries;

public class DespesasLoader implements Runnable {

    public final HomeCartoesDespesasActivity activity;
    public final Activity owner;

    public DespesasLoader(HomeCartoesDespesasActivity activity, Activity owner) {
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());

            Conta conta = activity.conta;
            // The balance is stored on the activity's Conta object, which DespesasUiUpdate reads
            // back on the UI thread.
            conta.vlrSaldo = FinanceQueries.getContaBalance(dbHelper, conta, activity.period);
            activity.runOnUiThread(new DespesasUiUpdate(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
