/*
 * Background job that reloads the card accounts from cardsModel and computes each account's
 * balance for the activity's current period from the database. It then hands the list to a
 * CartoesUiUpdate on the UI thread. On any exception the trace is printed and the list on screen
 * stays as it was.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;

import app.sales.db.DatabaseHelper;
import app.util.FinanceQueries;

import java.util.List;

public class CartoesLoader implements Runnable {

	public final HomeCartoesActivity activity;
	public final Activity owner;

	public CartoesLoader(HomeCartoesActivity activity, Activity owner) {
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public void run() {
		try {

			activity.cardsModel.reload();
			List<Conta> accounts = activity.cardsModel.getContas();
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
			for (Conta account : accounts) {
				account.vlrSaldo = FinanceQueries.getContaBalance(dbHelper, account, activity.period);
			}

			// The adapter belongs to the UI thread, so the updated list is handed over through
			// runOnUiThread.
			activity.runOnUiThread(new CartoesUiUpdate(this, accounts));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
