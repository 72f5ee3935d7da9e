/*
 * Computes the header panel's balance figures and its pending transactions off the UI thread,
 * reading the account group and period from the header passed in. It then posts the results to the
 * activity's UI thread as a UiUpdater, which fills the header views.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;

import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.FinanceQueries;

import java.math.BigDecimal;
import java.util.List;

public class DataLoader implements Runnable {

	public final FinanView22HeaderNav header;
	public final Activity activity;

	public DataLoader(FinanView22HeaderNav header, Activity activity) {
		super();
		this.header = header;
		this.activity = activity;

	}

	@Override
	public void run() {

		final DatabaseHelper db = DatabaseHelper.getInstanceFromApp();


		// The same account id list filters every query below, so each figure covers the same set
		// of accounts.
		List<Long> userIds = header.getGroupState().getAccountIds();
		double originalBalance = (FinanceQueries.getTotalBalanceWithTitulos(db, header.getGroupState(), userIds,
				header.getPeriod()));

		double periodBalance = (FinanceQueries.sumLancamentosInPeriod(db, userIds, header.getPeriod()));
		double titulosBalance = (FinanceQueries.getTitulosSaldoTotal(db, header.getGroupState(), userIds,
				header.getPeriod()));

		double contasBalance = (FinanceQueries.sumContaBalances(db, header.getGroupState().getContas(),
				header.getPeriod()));

		// Adding through BigDecimal.valueOf avoids binary rounding noise: 0.1 plus 0.2 gives 0.3
		// here, not 0.30000000000000004.
		double shownBalance = (BigDecimal.valueOf(originalBalance).add(BigDecimal.valueOf(periodBalance))
				.doubleValue());
		// The forecast is the shown balance plus the titulos total and the summed conta balances.
		// For example, 100 + 30 + 20 gives 150.
		final double forecastBalance = (BigDecimal.valueOf(shownBalance).add(BigDecimal.valueOf(titulosBalance))
				.add(BigDecimal.valueOf(contasBalance))).doubleValue();

		// Lists pending transactions between the period's start and end dates, with two empty
		// string filters, for the header chart.
		final List<Transaction> transactions = FinanceQueries.listPendingLancamentos(db,
				header.getGroupState().getUserIds(), userIds, "", "", header.getPeriod().getStartDate(),
				header.getPeriod().getEndDate());

		// Views may only be touched on the UI thread, so all results go to UiUpdater through
		// runOnUiThread.
		activity.runOnUiThread(new UiUpdater(this, transactions, originalBalance, shownBalance, forecastBalance));

	}

}
