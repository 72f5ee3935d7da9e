/*
 * Dashboard panel that builds an ABC curve from orders placed between a fixed start date and
 * today. It totals sales per company, ranks them by value, gives each its share of the grand
 * total, and classes them by cumulative share. It then plots four points: zero, then the running
 * totals at the 20%, 50% and 100% break points. refresh() calls buildChartData and styles the
 * LineChart. update() reruns refresh only while the panel is visible and the notification carries
 * no payload. The details button opens HomeCurbaABCActivity with the current group and period,
 * unless isFree() holds, in which case it shows an alert dialog instead.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeCurbaABCActivity;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.sales.db.Amounts;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.dialogs.AlertBuilder;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.DecimalMath;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class FinanView20ABCGrafico extends FinanViewBase {

	public View detailsButton;
	public View showHideButton;
	public LineChart chart;
	public OnClickListener showHideListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleVisibility();
		}
	};
	public OnClickListener detailsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Free mode stops here with a dialog, so the detail screen is never opened in that
			// case.
			if (FinanView20ABCGrafico.this.isFree()) {
				AlertBuilder d = new AlertBuilder((Activity) getContext());
				d.dialog.show();
				return;
			}
			Intent intent = new Intent(getContext().getApplicationContext(), HomeCurbaABCActivity.class);
			// The detail screen gets the group, period type and period time, so it opens on the
			// same selection.
			intent.putExtra("grupo", dataSource.getAccountLoader().grupo);
			intent.putExtra("navmode", viewModel.getPeriod().periodType);
			intent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
			getContext().startActivity(intent);
		}
	};

	public FinanView20ABCGrafico(Context context) {
		super(context);
	}

	public FinanView20ABCGrafico(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewId = 21;
		title = context.getString(R.string.curva_abc);
		iconRes = R.drawable.painel_abc;
		order = 260;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_20_abc_grafico, this, true);
		detailsButton = findViewById(R.id.btnDetails);
		detailsButton.setOnClickListener(detailsListener);
		showHideButton = findViewById(R.id.btnShowHide);
		showHideButton.setOnClickListener(showHideListener);
		chart = (LineChart) findViewById(R.id.chart1);
	}

	@Override
	public void updateTitle() {
	}

	@Override
	public void refresh() {
		super.refresh();


		// buildChartData fills this list with one Amounts per ranked row; refresh passes it in
		// empty.
		ArrayList<Amounts> intervalAmounts = new ArrayList<Amounts>();
		List<Long> userIds = dataSource.getAccountLoader().getUserIds();


		LineChart chart = this.chart;
		Context context = getContext();
		String chartTitle = getContext().getString(R.string.clientes);
		dataSource.getAccountLoader();
		Typeface font = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		// Group hierarchy 0 selects the per-company query. The range runs from a fixed early date
		// to the current date rather than the selected period.
		LineData chartData = buildChartData(0, userIds, AppDate.of(2010, 1, 1), new AppDate(), chartTitle, intervalAmounts);
		chartData.setValueTypeface(font);

		chart.clear();

		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setDescription("");
		chart.setNoDataText(VMApp.getStringRes(R.string.sem_dados));
		chart.setDrawGridBackground(false);
		chart.setBackgroundColor(Color.WHITE);

		chart.setData(chartData);
		chart.getLegend().setEnabled(true);
		// This is the left Y axis despite the variable name. It gets 10% headroom on top and none
		// at the bottom, so the curve starts on the baseline.
		com.github.mikephil.charting.components.YAxis xAxis = chart.getAxisLeft();
		xAxis.setEnabled(true);
		xAxis.setSpaceTop(10f);
		xAxis.setSpaceBottom(0f);

		chart.getAxisRight().setEnabled(false);

		XAxis relativeLayout = chart.getXAxis();
		relativeLayout.setEnabled(true);
		relativeLayout.setPosition(XAxis.XAxisPosition.BOTTOM);
		chart.postInvalidate();

		setBlur(this.chart);
	}

	public static final int ZERO = 0;

	@Override
	public void update(Observable observable, Object data) {
		// A hidden panel skips work. A notification that carries a payload is ignored here, so
		// only a plain notification rebuilds the chart.
		if (!this.isVisible()) {
			return;
		}
		if (data != null) {
			return;
		}
		this.refresh();
	}

	/**
	 * Runs two queries' worth of work on the calling thread: it sums the grand total, reads each
	 * row into intervalAmounts with its percent share, then walks the rows in descending value
	 * order to class them. A nonzero groupHierarchy groups order items by material and sums item
	 * values instead of grouping orders by company. The keys are the user ids the orders must
	 * belong to.
	 */
	public static LineData buildChartData(int groupHierarchy, List<Long> keys, AppDate dataInicial, AppDate dataFinal,
			String name, List<Amounts> intervalAmounts) {


		// These are the break points in percent: 0, then A up to 20, B up to 50, C up to 100.
		int[] rangeLimits = { 0, 20, 50, 100 };
		// These are the X-axis labels for the four points. The first is empty, and the others are
		// built from the limits plus a percent sign.
		String[] rangeLabels = { "", AppHelpers.appendIntAndString(new StringBuilder(), rangeLimits[1], "%"),
				AppHelpers.appendIntAndString(new StringBuilder(), rangeLimits[2], "%"),
				AppHelpers.appendIntAndString(new StringBuilder(), rangeLimits[3], "%") };

		// LinkedHashMap keeps insertion order, so values() later yields the entries in x order 0
		// to 3.
		final Map<Integer, Entry> intervalAmountsMap = new LinkedHashMap<Integer, Entry>();

		for (int i = 0; i < 4; i++) {
			Entry amountTax = new Entry(0, i);
			amountTax.setData(rangeLabels[i]);
			intervalAmountsMap.put(i, amountTax);

		}

		DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

		String sqlTotalSalesGroup;
		if (groupHierarchy == 0) {

			String ini = dataInicial.toDateString();
			String fim = dataFinal.toDateString();

			List<String> whereParts = new ArrayList<String>();
			whereParts.add(String.format("p.idusuario in (%s)", TextUtils.join(",", keys)));
			// Rows with no order type count as type P. Rows whose status is CA are excluded.
			whereParts.add("ifnull(p.tipo_ped, 'P') = 'P'");
			whereParts.add("p.status_ped <> 'CA'");
			// Both sides are cut to year-month-day, so the whole end day is included whatever time
			// the order has.
			whereParts.add("strftime('%Y-%m-%d', p.dt_pedido)  between  strftime('%Y-%m-%d','" + ini
					+ "')  and strftime('%Y-%m-%d', '" + fim + "')");

			String period = TextUtils.join(" and ", whereParts);

			sqlTotalSalesGroup = "";
			sqlTotalSalesGroup = AppHelpers.concatFive("", "select\n", "\tp.idempresa as chave,\n",
					"\tsum(p.vlr_total) valor\n", "from\n");
			sqlTotalSalesGroup = AppHelpers.concatFive(sqlTotalSalesGroup, "\tpedidos p\n", "where\n", period,
					" group by chave\n");
			// The descending order is required: the cumulative classification below assumes the
			// largest totals come first.
			sqlTotalSalesGroup = sqlTotalSalesGroup.concat(" order by valor desc");
		} else {

			String ini = dataInicial.toDateString();
			String fim = dataFinal.toDateString();

			List<String> whereParts = new ArrayList<String>();
			whereParts.add(String.format("p.idusuario in (%s)", TextUtils.join(",", keys)));
			whereParts.add("ifnull(p.tipo_ped, 'P') = 'P'");
			whereParts.add("p.status_ped <> 'CA'");
			whereParts.add("strftime('%Y-%m-%d', p.dt_pedido)  between  strftime('%Y-%m-%d','" + ini
					+ "')  and strftime('%Y-%m-%d', '" + fim + "')");

			String period = TextUtils.join(" and ", whereParts);

			sqlTotalSalesGroup = "";
			sqlTotalSalesGroup = AppHelpers.concatFive("", "select\n", " ite.idmaterial as chave,\n",
					" sum(ite.vlr_final) valor\n", "from\n");
			sqlTotalSalesGroup = AppHelpers.concatFive(sqlTotalSalesGroup, " pedidos_itens ite\n",
					" join pedidos p on ite.idpedido = p.idpedido\n", "where\n", period);
			sqlTotalSalesGroup = sqlTotalSalesGroup.concat(" group by chave\n");
			sqlTotalSalesGroup = sqlTotalSalesGroup.concat(" order by valor desc");
		}

		Cursor c = db.getReadableDatabase().rawQuery(sqlTotalSalesGroup, null);
		double totalGeral = 0;
		// The first pass over the cursor only accumulates the grand total that the shares are
		// computed against.
		if (c.moveToFirst()) {
			do {
				double amount = c.getFloat(c.getColumnIndex("valor"));
				totalGeral = DecimalMath.sum(totalGeral, amount);
			} while (c.moveToNext());
		}

		// The second pass rewinds the same cursor and builds one Amounts per row, in the same
		// descending order.
		if (c.moveToFirst()) {
			do {

				Amounts amounts = new Amounts();
				if (groupHierarchy == 0) {
					Company2 company = AppHelpers.readRecord(c, "chave", db);
					// An unmatched key still yields a row, backed by an empty record, so the
					// totals stay consistent.
					if (company == null)
						company = new Company2();
					amounts.name = company.reference;
					amounts.code = company.displayNameTrade();
				} else {
					Product product = AppHelpers.readAltRecord(c, "chave", db);
					if (product == null)
						product = new Product();
					amounts.name = product.reference;
					amounts.code = product.description;
				}

				amounts.amount = c.getFloat(c.getColumnIndex("valor"));
				// The tax field holds the percent share. For example, an amount of 250 out of a
				// total of 1000 gives 25.
				amounts.tax = DecimalMath.multiplyDivide(100, amounts.amount, totalGeral);
				intervalAmounts.add(amounts);

			} while (c.moveToNext());
		}
		c.close();


		double sum = 0;
		double totalA = 0, totalB = 0, totalC = 0;
		double totalAmount = 0;
		// Cumulative share decides the class: A up to 20%, B up to 50%, C beyond
		for (Amounts amounts : intervalAmounts) {
			// The shares accumulate row by row. For example, shares 15, 25 and 60 give sums of 15
			// (A), 40 (B) and 100 (C).
			sum = DecimalMath.sum(sum, amounts.tax);
			totalAmount = DecimalMath.sum(totalAmount, amounts.amount);
			// totalA, totalB and totalC hold the running amount at the last row of each class, not
			// the class's own amount. In the 15/25/60 example over a total of 1000, they are 150,
			// 400 and 1000. A class with no rows keeps 0.
			if (sum > 0 && sum <= rangeLimits[1]) {
				// discount stores the cumulative percent reached at this row. notes stores its
				// class letter.
				amounts.discount = (sum);
				amounts.notes = ("A");
				totalA = totalAmount;
			} else if (sum > rangeLimits[1] && sum <= rangeLimits[2]) {
				amounts.discount = (sum);
				amounts.notes = ("B");
				totalB = totalAmount;
			} else if (sum > rangeLimits[2]) {
				amounts.discount = (sum);
				amounts.notes = ("C");
				totalC = totalAmount;
			}
		}

		intervalAmountsMap.get(0).setVal((0));
		intervalAmountsMap.get(1).setVal(((float) totalA));
		intervalAmountsMap.get(2).setVal(((float) totalB));
		intervalAmountsMap.get(3).setVal(((float) totalC));

		Collection<Entry> values = intervalAmountsMap.values();
		ArrayList<Entry> valuesAsList = new ArrayList<Entry>(values);

		LineDataSet dataSet = new LineDataSet(valuesAsList, "");
		dataSet.setLineWidth(2.5f);
		dataSet.setDrawHighlightIndicators(true);
		dataSet.setColor(Color.BLUE);
		dataSet.setCircleColor(Color.BLACK);
		dataSet.setCircleRadius(2.5f);
		dataSet.setCircleColorHole(Color.WHITE);
		dataSet.setValueTextSize(11f);
		dataSet.setLabel(name);
		dataSet.setHighLightColor(dataSet.getColor());
		dataSet.setDrawHighlightIndicators(true);
		dataSet.setDrawCircleHole(true);

		dataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				// Zero values get no label, so the origin and any empty class show no number.
				if (value == 0) {
					return "";
				} else
					return AppUtils.formatNumber(value, 0);
			}

		});


		// The rangeLabels become the X-axis labels, one per entry index.
		LineData lineData = new LineData(rangeLabels, dataSet);
		return lineData;

	}

}
