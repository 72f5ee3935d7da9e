/*
 * Shows a financial-health panel: a half gauge that tips toward income or expenses, plus bars and
 * percentages for how much of each total has been settled. The constructor sets up the gauge with
 * four colour bands over a 0–100 scale and a centred needle. refresh() computes totals and settled
 * sums on a worker thread for the shared group and period, then writes every widget on the UI
 * thread. When isFree() is true, all amounts are zero, so both percentages are 0.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannotro.graph2.HalfGaugeView;
import com.lannotro.vendas.global.R;
import com.timqi.sectorprogressview.SectorProgressView;

import app.core.gauge.GaugeRange;
import app.core.gauge.GaugeFormatter;
import app.sales.db.DatabaseHelper;
import app.core.period.MonthPeriod;
import app.core.period.AccountLoader;
import app.util.DecimalMath;
import app.util.AppUtils;
import app.util.FinanceQueries;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView60SaudeFinan extends FinanViewBase {

	public TextView receitasPercentText;
	public TextView despesasPercentText;
	public TextView receitasValueText;
	public TextView despesasValueText;

	public HalfGaugeView gaugeView;
	public SectorProgressView receitasBar;
	public SectorProgressView despesasBar;

	public View.OnClickListener helpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The dialog can only be closed through its cancel button, because back-press
			// cancelling is disabled.
			new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.info))
					.setMessage(getContext().getString(R.string.o_grafico_funciona_igual_a_uma_balanca_antiga_mostrando_os_lucros_ou_prejuizos)).setCancelable(false)
					.setNegativeButton(android.R.string.cancel, null).show();

		}
	};
	public View.OnClickListener showHideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleVisibility();
		}
	};

	public View showHideButton;
	public View helpButton;
	public View menuButton;
	public View containerLayout;

	public FinanView60SaudeFinan(Context context) {
		super(context);
	}

	public FinanView60SaudeFinan(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewId = 60;
		title = context.getString(R.string.saude_financeira);
		iconRes = R.drawable.painel_saude_finan;
		order = 45;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_60_saude_finan, this, true);

		gaugeView = (HalfGaugeView) findViewById(R.id.gaugeView);

		receitasBar = (SectorProgressView) findViewById(R.id.barReceitas);
		despesasBar = (SectorProgressView) findViewById(R.id.barDespesas);

		receitasPercentText = (TextView) findViewById(R.id.txt_perc_receitas);
		despesasPercentText = (TextView) findViewById(R.id.txt_perc_despesas);
		receitasValueText = (TextView) findViewById(R.id.txt_vlr_receitas);
		despesasValueText = (TextView) findViewById(R.id.txt_vlr_despesas);

		// Add color ranges to gauge
		ArrayList<GaugeRange> colorArrayList = new ArrayList<GaugeRange>();
		// Four adjacent bands, 0–24, 25–49, 50–74 and 75–100, cover the whole 0–100 scale, with
		// the lower half on the loss side and the upper half on the profit side of the needle.
		GaugeRange rangeRed = new GaugeRange();
		rangeRed.color = Color.parseColor("#C80000");
		rangeRed.from = 0;
		rangeRed.to = 24;
		GaugeRange rangeOrange = new GaugeRange();
		rangeOrange.color = Color.RED;
		rangeOrange.from = 25;
		rangeOrange.to = 49;
		GaugeRange rangeYellow = new GaugeRange();
		rangeYellow.color = Color.GREEN;
		rangeYellow.from = 50;
		rangeYellow.to = 74;
		GaugeRange rangeGreen = new GaugeRange();
		rangeGreen.color = Color.parseColor("#00C800");
		rangeGreen.from = 75;
		rangeGreen.to = 100;
		colorArrayList.add(rangeRed);
		colorArrayList.add(rangeOrange);
		colorArrayList.add(rangeYellow);
		colorArrayList.add(rangeGreen);

		// add color ranges to gauge
		gaugeView.setRanges(colorArrayList);
		// The needle starts at 50, the balanced midpoint, until the first refresh computes a
		// value.
		gaugeView.setValue(50);
		gaugeView.setMinValue(0);
		gaugeView.setMaxValue(100);

		gaugeView.setPadding(0);

		gaugeView.setEnableNeedleShadow(true);

		showHideButton = findViewById(R.id.btnShowHide);
		helpButton = findViewById(R.id.btnHelp);
		menuButton = findViewById(R.id.btnMenu);

		helpButton.setOnClickListener(helpClickListener);
		showHideButton.setOnClickListener(showHideClickListener);

		containerLayout = findViewById(R.id.ll_container);
	}

	@Override
	public void refresh() {

		super.refresh();

		final Activity activity = (Activity) getContext();
		new Thread(new Runnable() {
			@Override
			public void run() {

				DatabaseHelper dbh = DatabaseHelper.getInstanceFromApp();
				AccountLoader group = getGroup();
				List<Long> accounts = group.getAccountIds();

				// The two type codes select the two sides; the same codes are used for totals and
				// settled sums.
				double vlrReceita = isFree() ? 0 : FinanceQueries.queryTitulosTotais(dbh, getGroup(), accounts, "R", getSettings()).amount;
				double vlrDespesa = isFree() ? 0 : FinanceQueries.queryTitulosTotais(dbh, getGroup(), accounts, "P", getSettings()).amount;

				double vlrReceitaBaixa = isFree() ? 0 : FinanceQueries.sumBaixas(dbh, getGroup(), accounts, "R", getSettings());
				// The settled expense sum is sign-inverted; only its absolute value is used later.
				double vlrDespesaBaixa = isFree() ? 0 : FinanceQueries.sumBaixas(dbh, getGroup(), accounts, "P", getSettings()) * -1;

				BigDecimal.valueOf(0.0).doubleValue();
				// The balance decides which side the gauge leans to, and which total serves as the
				// base for the lean.
				final double saldo = DecimalMath.sum(vlrReceita, vlrDespesa);
				boolean hasReceita = saldo > 0; // receitas - despesas
				// The base is the income total when the balance is positive, otherwise the expense
				// total.
				double valorReceitaDespesaBase = hasReceita ? vlrReceita : vlrDespesa;

				// The settled share is value*100/total, truncated to int. For example, 250 settled
				// out of 1000 gives 25. A zero base gives 0 for both sides.
				final int receitasPerc = valorReceitaDespesaBase == 0 ? 0 : (int) DecimalMath.multiplyDivide(vlrReceitaBaixa, 100, vlrReceita);
				final int despesasPerc = valorReceitaDespesaBase == 0 ? 0 : (int) DecimalMath.multiplyDivide(Math.abs(vlrDespesaBaixa), 100, Math.abs(vlrDespesa));

				// The lean is |saldo| as a truncated percent of |base|. The gauge sits at 50 plus
				// half of that, signed by side: saldo 400 with base 1000 gives 40 and a needle at
				// 70, and saldo -600 with base -800 gives 75 and a needle at 12.5.
				final double saldoPerc = (int) DecimalMath.multiplyDivide(Math.abs(saldo), 100, Math.abs(valorReceitaDespesaBase));
				final double sign = hasReceita ? 1 : -1;
				final double gaugeValue = 50 + (0.5 * (saldoPerc * sign));

				// Final copies so the UI runnable and the formatter can capture the totals.
				final double vlrReceitaDef = vlrReceita;
				final double vlrDespesaDef = vlrDespesa;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						gaugeView.setValue(AppUtils.round(gaugeValue, 1));
						// The label at the scale's left end shows the expense total, at the right
						// end the income total, and at any other point the balance.
						gaugeView.setFormatter(new GaugeFormatter() {
							@Override
							public String format(double lo) {
								return lo == 0 ? AppUtils.formatCurrency(vlrDespesaDef) : lo == 100 ? AppUtils.formatCurrency(vlrReceitaDef) : AppUtils.formatCurrency(saldo);
							}
						});

						receitasPercentText.setText(String.valueOf(receitasPerc));
						despesasPercentText.setText(String.valueOf(despesasPerc));
						receitasValueText.setText(AppUtils.formatCurrency(vlrReceitaDef));
						despesasValueText.setText(AppUtils.formatCurrency(vlrDespesaDef));

						receitasBar.setPercent(receitasPerc);
						despesasBar.setPercent(despesasPerc);

						setBlur(containerLayout);
					}
				});

			}
		}).start();
	}

	/**
	 * The period shared through the view model; every query in refresh() is filtered by it.
	 */
	public MonthPeriod getSettings() {
		return viewModel.getPeriod();
	}

	public AccountLoader getGroup() {
		return dataSource.getAccountLoader();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Refreshes only while visible and only for notifications without an argument.
		if (!isVisible()) {
			return;
		}
		if (arg != null) {
			return;
		}
		refresh();

	}

}
