/*
 * Draws line charts of money totals and hosts one of them in a dashboard panel view. Each static
 * builder fills an MPAndroidChart LineChart the same way: it creates a zero-valued entry for every
 * slot (a day of a range, a day of the month, or a weekday) and adds up amounts per slot from a
 * transaction list or a SQLite query. It then wraps the entries in a styled LineDataSet, clears
 * the chart, applies the shared touch, axis and legend settings, sets the data and posts a redraw.
 * The panel class inflates its layout and rebuilds its chart for the view model's period when
 * notified. It also opens a detail screen on request.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeVendasMesGraficoActivity;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.dialogs.AlertBuilder;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.core.period.PercentAxisFormatter;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Panel that shows the current period's daily sales chart. Its layout and chart exist only when it
 * is built through the attribute-set constructor.
 */
public class FinanView6VendasMesGrafico extends FinanViewBase {

    /**
     * Chart found in the inflated layout; refresh rebuilds it through setupGrapthVendasSemana.
     */
    public LineChart chart;

    /**
     * Returns one entry per calendar day from startDay to endDay inclusive, labelled by day
     * number, each holding the sum of valor over transactions whose dataVencimento falls on that
     * day of the month. startDay is advanced in place and ends one day past endDay, so the
     * caller's Calendar is changed. A null tipo throws when the color is chosen.
     */
    public static LineData buildDailyChartData(List<Transaction> transactions, String tipo, Calendar startDay, Calendar endDay) {

        // Keyed by day of month in date order; each entry's x-index and data hold its position. A
        // range longer than a month reuses day numbers, so the later day replaces the earlier
        // entry while the key keeps its first place.
        Map<Integer, Entry> entries = new LinkedHashMap<>();

        int idx = 0;

        // Inclusive loop over full timestamps: the 1st to the 30th gives 30 entries with x-indexes
        // 0 to 29. The last day counts only when endDay's time of day is not earlier than
        // startDay's.
        while( startDay.getTimeInMillis() <= endDay.getTimeInMillis()) {

            Integer key = startDay.get(Calendar.DAY_OF_MONTH);

            Entry entry = new Entry(0f, idx);
            entry.setData(idx);
            entries.put(key, entry);
            idx++;

            startDay.add(Calendar.DATE, 1);
        }

        // chaves do grafico
        idx = 0;
        // Labels follow the map's insertion order, so label i belongs to the entry with x-index i.
        final String charKeys[] = new String[entries.size()];

        for (Integer k: entries.keySet() ) {
            charKeys[idx++] = String.valueOf(k);
        }

        // Transactions whose due day is not a key are skipped.
        for (Transaction tx : transactions) {

            int key = tx.dataVencimento.toCalendar().get(Calendar.DAY_OF_MONTH);

            if (entries.containsKey(key)) {

                // soma os valores do mesmo dia
                float valorAtual = (float) entries.get(key).getVal();

                // Adds through BigDecimal and converts back to float; a day already at 10.5 plus a
                // valor of 20.25 becomes 30.75.
                float newValue = BigDecimal.valueOf(tx.valor).add(BigDecimal.valueOf(valorAtual)).floatValue();

                entries.get(key).setVal(newValue);

            }
        }

        // pontos do grafico
        LineDataSet dataSet = new LineDataSet(new ArrayList<>(entries.values()), "");

        dataSet.setLineWidth(2.5f); // line thickness
        dataSet.setCircleRadius(0f); // point size
        // Only an exact "R" gets the income color; any other tipo, including "r", gets the expense
        // color.
        dataSet.setColor(CommonUtils.getColorById(
                tipo.equals("R")
                    ? R.color.color_receita
                    : R.color.color_despesa));
        dataSet.setValueTextSize(11f);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                // Days with no amount get an empty label, so no 0 is printed over empty days.
                if (value == 0) return "";

                return AppUtils.formatNumber(value, 0);
            }
        });

        dataSet.setHighLightColor(dataSet.getColor());
        dataSet.setDrawHighlightIndicators(true);
        dataSet.setDrawCircleHole(true);

        // LineData pairs each label with the entry at the same x-index.
        return new LineData(charKeys, dataSet);
    }

    /**
     * Fills the chart with ten random sample points labelled 0 to 9, with value labels hidden. It
     * reads no stored data, sets no selection listener, and uses context only to load the font.
     */
    public static void setupGrapth(LineChart chart, Context context) {

        // createFromAsset throws if the font asset is missing from the app's assets.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        float range = 100.f;
        float from = 3;

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        String[] charKeys = new String[10];

        for (int i = 0; i < 10; i++) {
            // Math.random is in [0, 1), so each value is at least 3 and below 103.
            float val = (float) (Math.random() * range) + from;
            yVals.add(new Entry(val, i));
            charKeys[i] = String.valueOf(i);
        }

        LineDataSet dataSet = new LineDataSet(yVals, "");

        dataSet.setHighLightColor(Color.RED);
        dataSet.setDrawHighlightIndicators(true);
        dataSet.setDrawCircleHole(true);
        dataSet.setLineWidth(2.75f); // line thickness
        dataSet.setColor(Color.BLUE);
        dataSet.setCircleColor(Color.WHITE);
        dataSet.setCircleColorHole(Color.WHITE);
        dataSet.setDrawValues(false);

        LineData data = new LineData(charKeys, dataSet);
        data.setValueTypeface(tf);

        // Drops the previous data before the new settings and data are applied.
        chart.clear();
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // skip desenhar o nome do eixo (baixo esquerdo y:)
        chart.setDescription("");

        chart.setNoDataText(VMApp.resString(R.string.sem_dados));

        // enable / disable grid background
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.WHITE);

        // add data
        chart.setData(data);

        chart.getLegend().setEnabled(false);

        // Named xl but it is the left Y axis. It is hidden, yet its 40 percent top and bottom
        // spacing still pads the value range around the line.
        com.github.mikephil.charting.components.YAxis xl = chart.getAxisLeft();
        xl.setEnabled(false);
        xl.setSpaceTop(40f);
        xl.setSpaceBottom(40f);

        chart.getAxisRight().setEnabled(false);

        XAxis cLegend = chart.getXAxis();
        cLegend.setEnabled(true);
        cLegend.setPosition(XAxis.XAxisPosition.BOTTOM);

        // postInvalidate queues the redraw for the UI thread instead of drawing at once.
        chart.postInvalidate();

    }

    /**
     * Converts the period's start and end dates to Calendars and delegates to the Calendar
     * overload below.
     */
    public static void setupGrapthRecentasDespesassPeriodo(
        LineChart chart,
        MonthPeriod currentDate,
        Context context,
        List<Transaction> transactions,
        String tipo,
        OnChartValueSelectedListener clickHandler) {

        setupGrapthRecentasDespesassPeriodo(
            chart,
            currentDate.getStartDate().toCalendar(),
            currentDate.getEndDate().toCalendar(),
            transactions,
            tipo,
            clickHandler);
    }

    /**
     * Daily chart for any date range, built by buildDailyChartData, which advances startDay. Value
     * labels show on every day except zero days, and clickHandler receives taps on points.
     */
    public static void setupGrapthRecentasDespesassPeriodo(
        LineChart chart,
        Calendar startDay,
        Calendar endDay,
        List<Transaction> transactions,
        String tipo,
        OnChartValueSelectedListener clickHandler) {

        // Takes the application context from VMApp rather than from a parameter, so VMApp.instance
        // must already be set.
        Context context = VMApp.instance.getApplicationContext();

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        LineData data = buildDailyChartData(transactions, tipo, startDay, endDay);

        data.setValueTypeface(tf);

        chart.clear();
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // skip desenhar o nome do eixo (baixo esquerdo y:)
        chart.setDescription("");

        chart.setNoDataText(VMApp.resString(R.string.sem_dados));

        // enable / disable grid background
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.WHITE);

        // add data
        chart.setData(data);

        chart.getLegend().setEnabled(false);

        com.github.mikephil.charting.components.YAxis xl = chart.getAxisLeft();
        xl.setEnabled(false);
        xl.setSpaceTop(40f);
        xl.setSpaceBottom(40f);

        chart.getAxisRight().setEnabled(false);

        XAxis cLegend = chart.getXAxis();
        cLegend.setEnabled(true);
        cLegend.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Selection reaches clickHandler because touch is enabled above.
        chart.setOnChartValueSelectedListener(clickHandler);

        chart.postInvalidate();
    }

    /**
     * Same daily data for a MonthPeriod, drawn as a compact chart. Value labels are off for every
     * data set, touch is disabled, no background color is set, and both Y axes are hidden with no
     * extra spacing.
     */
    public static void setupGrapthRecentasDespesassPeriodo2(
        LineChart chart,
        MonthPeriod currentDate,
        Context context,
        List<Transaction> transactions,
        String tipo,
        OnChartValueSelectedListener clickHandler) {

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        LineData data = buildDailyChartData(
            transactions,
            tipo,
            currentDate.getStartDate().toCalendar(),
            currentDate.getEndDate().toCalendar());

        // getDataSets is walked as raw objects, so each one is cast to DataSet before its value
        // labels are turned off.
        for (Object dataSet : data.getDataSets()) {
            ((DataSet) dataSet).setDrawValues(false);
        }

        data.setValueTypeface(tf);

        chart.clear();
        // With touch off, no point can be selected and the drag and scale flags below do not
        // respond to gestures.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // skip desenhar o nome do eixo (baixo esquerdo y:)
        chart.setDescription("");

        chart.setNoDataText(VMApp.resString(R.string.sem_dados));

        // enable / disable grid background
        chart.setDrawGridBackground(false);

        // add data
        chart.setData(data);

        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        XAxis cLegend = chart.getXAxis();
        cLegend.setEnabled(true);
        cLegend.setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.postInvalidate();
    }

    /**
     * Charts the logged-in user's order totals for each day of monthPeriod's month, read straight
     * from the pedidos table, with the month's short label in the legend.
     */
    public static void setupGrapthVendasSemana(LineChart chart, final Context context, final AccountLoader accountLoader, final MonthPeriod monthPeriod) {

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        Calendar calendar = monthPeriod.calendar;
        String mesNome = monthPeriod.shortLabel();

        // dados do grafico
        {
            // One zero-valued entry per label from AppUtils2.daysOfMonth, keyed by zero-based
            // index and carrying its label as data.
            String charKeys[] = AppUtils2.daysOfMonth(calendar);

            AppDate dataInicial = AppUtils2.startOfMonth(calendar);
            AppDate dataFinal = AppUtils2.endOfMonth(calendar);

            Map<Integer, Entry> entries = new LinkedHashMap<>();

            for (int idx = 0; idx < charKeys.length; idx++) {

                Integer key = idx;
                String label = charKeys[idx];

                Entry entry = new Entry(0f, idx);
                entry.setData(label);
                entries.put(key, entry);
            }

            String sql = "";

            // strftime('%d') returns a two-digit day, so an order on the 5th gets chave 05, which
            // parses to 5.
            sql = sql + "select\n"
                + "\tstrftime('%d', p.dt_pedido) as chave,\n"
                + "\tsum(p.vlr_total) valor\n"
                + "from\n";
            sql = sql.concat("\tpedidos p\n");
            sql = sql.concat( "where\n");
            sql = sql.concat( "  p.idusuario = ?\n" );


            // String.format turns %% into a literal %, leaving %Y-%m-%d for SQLite while the two
            // %s take the start and end date strings. BETWEEN includes both ends.
            String filterDatas = String.format(
                "\tand strftime('%%Y-%%m-%%d', p.dt_pedido)  between  strftime('%%Y-%%m-%%d','%s')  and strftime('%%Y-%%m-%%d', '%s')\n",
                dataInicial.toDateString(),
                dataFinal.toDateString());

            // Counts only orders whose tipo_ped is P or null, and drops status_ped CA. A null
            // status_ped also fails the <> test in SQL, so those rows are dropped too.
            sql = sql
                + filterDatas
                + " and ifnull(p.tipo_ped, 'P') = 'P'\n"
                + " and p.status_ped <> 'CA'\n"
                + " group by chave\n"
                + " order by chave";


            Context appCtx = VMApp.instance.getApplicationContext();
            SQLiteDatabase db = DatabaseHelper.getInstance(appCtx).getReadableDatabase();

            // The user id is bound as a parameter, while the dates are formatted into the SQL
            // text.
            String userId = String.valueOf(AppUtils.getLoggedUserId(appCtx));
            Cursor cursor = db.rawQuery(sql, new String[] { userId } );

            // An empty result leaves every day at zero.
            if (cursor.moveToFirst()) {

                do {

                    final int key = AppUtils.parseIntOrNull(cursor.getString(0));
                    final float value = cursor.getFloat(1);

                    // Day numbers start at 1 and keys at 0, so day 05 updates key 4. Days with no
                    // matching key are ignored.
                    final int keyIdx = key - 1;

                    if (entries.containsKey(keyIdx)) {
                        entries.get(keyIdx).setVal(value);
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();

            // pontos do grafico
            LineDataSet dataSet = new LineDataSet(new ArrayList<>(entries.values()), "");

            dataSet.setLineWidth(2.5f); // line thickness
            dataSet.setColor(Color.BLUE);
            dataSet.setCircleColor(Color.BLACK);
            dataSet.setCircleRadius(2.5f); // point size
            dataSet.setCircleColorHole(Color.WHITE);
            dataSet.setValueTextSize(11f);
            // Sets the legend text to the month's short label. The legend is switched on below for
            // this chart only.
            dataSet.setLabel(mesNome);

            dataSet.setHighLightColor(dataSet.getColor());
            dataSet.setDrawHighlightIndicators(true);
            dataSet.setDrawCircleHole(true);

            dataSet.setValueFormatter(new PercentAxisFormatter());

            LineData data = new LineData(charKeys, dataSet);
            data.setValueTypeface(tf);

            chart.clear();
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);

            // skip desenhar o nome do eixo (baixo esquerdo y:)
            chart.setDescription("");

            chart.setNoDataText(VMApp.resString(R.string.sem_dados));

            // enable / disable grid background
            chart.setDrawGridBackground(false);
            chart.setBackgroundColor(Color.WHITE);


            // add data
            chart.setData(data);


            chart.getLegend().setEnabled(true);

            com.github.mikephil.charting.components.YAxis xl = chart.getAxisLeft();
            xl.setEnabled(false);
            xl.setSpaceTop(40f);
            xl.setSpaceBottom(40f);

            chart.getAxisRight().setEnabled(false);

            XAxis cLegend = chart.getXAxis();
            cLegend.setEnabled(true);
            cLegend.setPosition(XAxis.XAxisPosition.BOTTOM);

            chart.postInvalidate();
        }
    }

    /**
     * Charts the current week's contas_lanc amounts for the given account ids and tipo, summed per
     * weekday. Tapping a point shows a toast with the weekday name and its value.
     */
    public static void setupGrapthRecentasDespesassSemana(final LineChart chart, final Context context, final List<Long> idsContas, String tipo) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        // getShortWeekdays leaves index 0 empty and puts Sunday at 1, so dropping the first slot
        // leaves seven names starting with Sunday.
        String[] semanaNomes = new DateFormatSymbols().getShortWeekdays();

        semanaNomes = Arrays.copyOfRange(semanaNomes, 1, semanaNomes.length);

        final int diasDaSemana = semanaNomes.length;

        // chaves do grafico
        {
            String chaves[] = semanaNomes;

            AppDate dataInicial = AppUtils2.startOfWeek();
            AppDate dataFinal = AppUtils2.endOfWeek();

            ArrayList<Entry> entries = new ArrayList<>();
            for (int idx = 0; idx < diasDaSemana; idx++) {

                String label = chaves[idx];

                Entry e = new Entry(0, idx);
                e.setData(label);
                entries.add(e);
            }

            String sql = "";

            // strftime('%w') numbers weekdays 0 for Sunday through 6 for Saturday, which matches
            // the list positions built above.
            sql = sql + "select\n"
                + "\tstrftime('%w', dt_lanc) as dia_semana,\n"
                + "\tsum(vlr_lanc) vlr_lanc\n"
                + "from\n";

            sql = sql.concat("\tcontas_lanc \n");
            sql = sql.concat( "where\n");
            // Account ids are joined into the SQL text as a comma-separated list; tipo is bound as
            // a parameter below.
            sql = sql.concat( "  idconta in (" + TextUtils.join(",", idsContas) + ")\n");


            String filterDatas = String.format(
                "\tand strftime('%%Y-%%m-%%d', dt_lanc)  between  strftime('%%Y-%%m-%%d','%s')  and strftime('%%Y-%%m-%%d', '%s')\n",
                dataInicial.toDateString(),
                dataFinal.toDateString());

            String filterTipo = " and tipo = ?\n";

            sql = sql
                + filterDatas
                + filterTipo

                + " group by dia_semana\n"
                + " order by dia_semana";

            Context appCtx = VMApp.instance.getApplicationContext();
            SQLiteDatabase db = DatabaseHelper.getInstance(appCtx).getReadableDatabase();

            Cursor cursor = db.rawQuery(sql, new String[] { tipo } );

            if (cursor.moveToFirst()) {
                do {
                    // dia_semana is used as a list index: a Wednesday row, 3, updates the fourth
                    // entry, which carries the fourth short name.
                    final int key = cursor.getInt(cursor.getColumnIndex("dia_semana"));
                    final float value = cursor.getFloat(cursor.getColumnIndex("vlr_lanc"));

                    entries.get(key).setVal(value);

                } while (cursor.moveToNext());
            }

            cursor.close();

            // pontos do grafico
            LineDataSet dataSet = new LineDataSet(entries, "");

            dataSet.setLineWidth(1.5f); // line thickness

            // Only an exact "R" draws in blue; any other tipo draws in red.
            dataSet.setColor(
                tipo.equals("R")
                    ? Color.BLUE
                    : Color.RED
            );

            dataSet.setCircleColor(Color.BLACK);
            dataSet.setCircleColorHole(Color.WHITE);
            dataSet.setValueTextSize(11f);

            LineData data = new LineData(chaves, dataSet);
            data.setValueTypeface(tf);

            chart.clear();
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);

            // skip desenhar o nome do eixo (baixo esquerdo y:)
            chart.setDescription("");

            chart.setNoDataText(VMApp.resString(R.string.sem_dados));

            // enable / disable grid background
            chart.setDrawGridBackground(false);
            chart.setBackgroundColor(Color.WHITE);


            // add data
            chart.setData(data);


            chart.getLegend().setEnabled(false);

            com.github.mikephil.charting.components.YAxis xl = chart.getAxisLeft();
            xl.setEnabled(false);
            xl.setSpaceTop(40f);
            xl.setSpaceBottom(40f);

            chart.getAxisRight().setEnabled(false);

            XAxis cLegend = chart.getXAxis();
            cLegend.setEnabled(true);
            cLegend.setPosition(XAxis.XAxisPosition.BOTTOM);

            OnChartValueSelectedListener chartSelectedHandler = new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight h) {

                    // Entry data is the weekday name stored when the entries were built.
                    String label = e.getData().toString();

                    String content = label + " " + VMApp.resString(R.string.valor) + e.getVal();

                    Toast.makeText(
                        context,
                        content,
                        Toast.LENGTH_SHORT
                    ).show();
                }

                @Override
                public void onNothingSelected() {

                }
            };

            chart.setOnChartValueSelectedListener(chartSelectedHandler);

            chart.postInvalidate();
        }
    }


    public View showHideButton;

    /**
     * Toggles the panel through the base class's toggleVisibility.
     */
    public View.OnClickListener showHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            toggleVisibility();
        }
    };

    /**
     * When isFree returns true, shows the AlertBuilder dialog instead of opening details. The cast
     * needs the view's context to be an Activity.
     */
    public View.OnClickListener detailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFree()) {
                new AlertBuilder((Activity) getContext()).dialog.show();
                return;
            }
            // Passes the account group, the period type and the period's time in milliseconds
            // under the keys grupo, navmode and timeinmillis.
            Intent intent = new Intent(getContext().getApplicationContext(), HomeVendasMesGraficoActivity.class);
            intent.putExtra("grupo", dataSource.getAccountLoader().grupo);
            intent.putExtra("navmode", viewModel.getPeriod().periodType);
            intent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
            getContext().startActivity(intent);
        }
    };

    /**
     * Only calls super. It inflates no layout and leaves chart and showHideButton null, so refresh
     * depends on the attribute-set constructor.
     */
    public FinanView6VendasMesGrafico(Context context) {
        super(context);
    }

    public FinanView6VendasMesGrafico(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Panel id 6, its title, its icon and order 70, stored in fields inherited from
        // FinanViewBase.
        this.viewId = 6;
        this.title = context.getString(R.string.vendas_do_mes);
        this.iconRes = R.drawable.painel_vedas_mes;
        this.order = 70;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view with attachToRoot true, so the findViewById calls below search
        // this panel.
        inflater.inflate(R.layout.finan_view_6_vendas_mes_grafico, this, true);

        showHideButton = this.findViewById(R.id.btnShowHide);
        showHideButton.setOnClickListener(showHideListener);
        findViewById(R.id.btnDetails).setOnClickListener(detailsListener);

        chart = (LineChart) this.findViewById(R.id.chart1);
    }

    /**
     * Runs super.refresh first, then rebuilds the chart for the view model's current period and
     * passes it to setBlur.
     */
    @Override public void refresh() {
        super.refresh();

        setupGrapthVendasSemana(chart, getContext(), dataSource.getAccountLoader(), viewModel.getPeriod());
        setBlur(chart);
    }

    /**
     * Observer callback: a hidden panel does nothing, and only a notification with a null argument
     * triggers a refresh.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (!isVisible()) {
            return;
        }

        if (data != null) {
            return;
        }

        refresh();
    }
}
