/*
 * Runs on the UI thread with the values DataLoader computed and writes them into the header's
 * views. It draws the pending-transaction chart and sets the period label, today's weekday and
 * day, and the group name. It fades the month label out and back in, then fills the initial,
 * current and forecast tickers, each coloured by its value.
 */
package com.lannotro.vendas.finan;

import android.text.format.DateFormat;
import android.view.animation.AnimationUtils;

import app.sales.ui.FlexHelper;
import app.util.AnimationHelper;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

public class UiUpdater implements Runnable {
	public final DataLoader loader;
	/**
	 * This holds the pending transactions passed on to the chart helper.
	 */
	public final List transactions;
	public final double initialBalance;
	public final double balance;
	public final double forecast;

	public UiUpdater(DataLoader dataLoader, List transactions, double initialBalance, double balance,
			double forecast) {
		loader = dataLoader;
		this.transactions = transactions;
		this.initialBalance = initialBalance;
		this.balance = balance;
		this.forecast = forecast;
	}

	@Override
	public void run() {
		FinanView6VendasMesGrafico.setupGrapthRecentasDespesassPeriodo2(loader.header.chart,
				loader.header.getPeriod(), loader.activity, transactions, "", null);
		loader.header.monthText.setText(loader.header.getPeriod().formatLabel());
		// "EEE d" gives the abbreviated weekday and the day of the month, with the first letter
		// capitalised.
		loader.header.todayText.setText(AppUtils.capitalize(DateFormat.format("EEE d", new Date()).toString()));
		loader.header.profileText.setText(loader.header.getGroupState().grupo);
		// The fade-out starts first, and AnimationHelper.fadeIn follows, so the new label appears
		// with a fade.
		loader.header.monthText.startAnimation(AnimationUtils.loadAnimation(loader.activity, android.R.anim.fade_out));
		AnimationHelper.fadeIn(loader.activity, loader.header.monthText);

		loader.header.initialValueView.setText(AppUtils.formatDecimal((initialBalance)));
		// Each ticker is coloured from its own value after its text is set, so the colour matches
		// the number shown.
		FlexHelper.setTickerValueColor(loader.header.initialValueView, initialBalance);
		loader.header.balanceValueView.setText(AppUtils.formatDecimal(balance));
		FlexHelper.setTickerValueColor(loader.header.balanceValueView, balance);
		loader.header.forecastValueView.setText(AppUtils.formatDecimal(forecast));
		FlexHelper.setTickerValueColor(loader.header.forecastValueView, forecast);
	}
}
