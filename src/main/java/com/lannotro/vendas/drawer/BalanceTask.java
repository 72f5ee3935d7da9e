/*
 * Computes an account's balance figures off the UI thread and posts them to the screen through
 * BalanceUiUpdate. For owner.currentConta and owner.period it runs three queries and writes the
 * results into that Conta's vlrLimite, vlrSaldo and vlrInicial fields. It then hands the Conta,
 * and a total that is not stored on it, to the UI thread. Because the Conta is changed here and
 * read there, this task must finish before the update reads it.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;

import com.lannotro.vendas.dao.Conta;

import app.sales.db.DatabaseHelper;
import app.util.FinanceQueries;

import java.math.BigDecimal;

/**
 * Calculate balance
 */
public class BalanceTask implements Runnable {
    public final HomeContasLancActivity2 owner;
    public final Activity activity;

    public BalanceTask(HomeContasLancActivity2 owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final DatabaseHelper DB = DatabaseHelper.getInstance(owner.getApplicationContext());
            Conta conta = owner.currentConta;
            // vlrLimite is used here to hold the balance carried up to the period, not a limit.
            conta.vlrLimite = FinanceQueries.getBalanceUpToDate(DB, conta.id, owner.period);
            conta.vlrSaldo = FinanceQueries.getContaBalanceById(DB, conta.id, owner.period);
            // BigDecimal.valueOf goes through the decimal text of each double, so 0.1 + 0.2 sums
            // to exactly 0.3 instead of 0.30000000000000004.
            double total = BigDecimal.valueOf(conta.vlrLimite).add(BigDecimal.valueOf(conta.vlrSaldo)).doubleValue();
            double pendings = FinanceQueries.getTitulosSaldoByConta(DB, owner.accountLoader, conta.id, owner.period);
            // The forecast is the carried balance plus the period balance plus pending titles, for
            // example 100 + (-30) + 50 = 120.
            conta.vlrInicial = BigDecimal.valueOf(conta.vlrLimite)
                    .add(BigDecimal.valueOf(conta.vlrSaldo))
                    .add(BigDecimal.valueOf(pendings))
                    .doubleValue();
            owner.runOnUiThread(new BalanceUiUpdate(this, total));
        } catch (Exception e) {
            // If any query throws, nothing is posted and the screen keeps its old figures.
            e.printStackTrace();
        }
    }
}
