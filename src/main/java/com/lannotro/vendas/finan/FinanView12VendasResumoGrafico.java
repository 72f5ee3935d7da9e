/*
 * Draws a monthly sales panel: bars for summed order totals per month over a chosen period, with
 * an optional line for profit, cost or commission. refresh calls setupGrapth. setupGrapth reads
 * the stored period, builds one zero-valued bar and line entry per month, fills them from a query
 * on pedidos grouped by year-month, and hands the combined data to the chart. The popup menu
 * changes period (persisted) or metricType and then calls refresh again. Tapping a bar hides the
 * main chart and starts SalesChartRunnable on a new thread, and the back button brings the chart
 * back. The static settupGrapthVendasMes fills a separate BarChart with per-day totals for one
 * month.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.RegistryStore;
import app.dialogs.AlertBuilder;
import app.core.period.AccountLoader;
import app.core.period.SalesChartRunnable;
import app.sales.ui.ContaListAdapter;
import app.util.AnimationHelper;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

public class FinanView12VendasResumoGrafico extends FinanViewBase {
    public static final int DEFAULT_VALUE = 0;
    public CombinedChart combinedChart;
    public BarChart detailChart;
    public View blurView ;
    /**
     * Index 0–6 shared by getPeriodLabel, the date-range switch in setupGrapth and the period menu
     * item ids; each setupGrapth call overwrites it from RegistryStore.
     */
    public int period;
    public View backButton;
    public View showHideButton;
    public View menuButton;
    /**
     * 50 means bars only; 51 overlays profit, 52 cost, and any other value above 50 commission.
     * These values are the item ids of menu group 100.
     */
    public int metricType = 50;

    /**
     * Builds a per-day bar chart for the month containing mes; touch is disabled, so bars cannot
     * be selected here.
     */
    public static void settupGrapthVendasMes(final BarChart chart, Context context, AccountLoader accountHelper, Calendar mes){
        chart.setOnChartValueSelectedListener(null);
        chart.clear();
        chart.setDescription("");

        chart.setNoDataText(VMApp.getResString(R.string.sem_dados));
        chart.setTouchEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        chart.setDescription("");
        chart.setNoDataText(VMApp.getResString(R.string.sem_dados));
        chart.setDrawGridBackground(false);

        chart.setDrawBarShadow(false);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        chart.setData(null);

        // One label per day of the month, and costMap gets a zero entry for each, so days without
        // orders still show a bar and x indices line up with labels, e.g. keys 0..29 for a 30-day
        // month.
        String[] labels = AppUtils2.daysOfMonth(mes);

        AppDate mesInicio = AppUtils2.startOfMonth(mes);
        AppDate fimMesFiltro  = AppUtils2.endOfMonth(mes);

        LinkedHashMap<Integer, BarEntry> costMap = new LinkedHashMap<Integer, BarEntry>();



        for(int index=0; index < labels.length; index++) {
            costMap.put(index, new BarEntry(0, index));
        }

        String iniPrd = mesInicio.toDateString();
        String fimPrd = fimMesFiltro.toDateString();

        final String accountIds = TextUtils.join(",", accountHelper.getUserIds());

        // Keeps orders of the loaded users, of type P (a null type counts as P), not in status CA,
        // and dated inside the month at day granularity.
        List<String> filters = new ArrayList<String>() {
            {
                add("p.idusuario in (" + accountIds + ")");
                add("ifnull(p.tipo_ped, 'P') = 'P'");
                add("p.status_ped <> 'CA'");
                add("strftime('%Y-%m-%d', p.dt_pedido) " +
                    " between " + " strftime('%Y-%m-%d','" + iniPrd + "') " +
                    " and strftime('%Y-%m-%d', '" + fimPrd + "')");
            }
        };

        String cond = TextUtils.join(" and ", filters);

        String sql = "";
        sql+=   "select\n";
        // chave is the two-digit day, so a row for day "07" parses to 7 and lands on entry index
        // 6.
        sql+=   "\tstrftime('%d', p.dt_pedido) as chave,\n";
        sql+=   "\tsum(p.vlr_total) valor\n";
        sql+=   "from\n";
        sql+=   "\tpedidos p\n";
        sql+=   "where\n";
        sql+=   cond;
        sql+= " group by chave\n";
        sql+= " order by chave";


        SQLiteOpenHelper helper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        SQLiteDatabase db =helper.getReadableDatabase();

        Cursor v = db.rawQuery(sql, null);
        if (v.moveToFirst()){
            do {
                String chave = v.getString(0);
                int parsedKey = 0;

                parsedKey = AppUtils.parseIntOrNull(chave);


                float dia = v.getFloat( 1);
                // day of month is 1-based, entries are 0-based
                if (costMap.containsKey(parsedKey-1)) {
                    // A day with no matching entry is dropped rather than added.
                    costMap.get(parsedKey-1).setVal(dia);
                }
            } while (v.moveToNext());
            // The cursor is closed only inside this branch, after the last row.
            v.close();
        }

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        // LinkedHashMap keeps insertion order, so values come out in day order matching labels.
        yVals.addAll(costMap.values());

        BarDataSet barDataSet = new BarDataSet(yVals, "");
        barDataSet.setBarSpacePercent(20f);
        barDataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setValueTextSize(10f);

        // The legend shows the month name and four-digit year of mes.
        barDataSet.setLabel(DateFormat.format("MMMM, yyyy", mes.getTime()).toString());

        BarData data = new BarData(labels, barDataSet);

        chart.setData(data);
        chart.getLegend().setEnabled(true);
        chart.postInvalidate();
    }

    @Override
    public void refresh() {
        super.refresh();

        Context ctx = getContext();
        setupGrapth(combinedChart, ctx, dataSource.getAccountLoader());
    }

    /**
     * 0–2 are rolling windows of 3, 6 and 12 months; 3–6 are the current calendar year and the
     * three before it; any other index gives an empty string.
     */
    public final String getPeriodLabel(int index) {
        switch (index) {
            case 0: return getContext().getString(R.string.ultimos_3_meses);
            case 1: return getContext().getString(R.string.ultimos_6_meses);
            case 2: return getContext().getString(R.string.ultimos_12_meses);
            case 3: return String.valueOf(AppUtils2.yearOffset(0));
            case 4: return String.valueOf(AppUtils2.yearOffset(-1));
            case 5: return String.valueOf(AppUtils2.yearOffset(-2));
            case 6: return String.valueOf(AppUtils2.yearOffset(-3));
            default: return "";
        }
    }

    /**
     * Builds the month-by-month chart for the stored period. It reads the period, lays out the
     * months, runs the grouped query, builds bar and optional line data, and wires the
     * bar-selection handler.
     */
    public void setupGrapth(CombinedChart mChart, Context ctx, AccountLoader accountHelper) {
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "OpenSans-Regular.ttf");
        {
            // Falls back to period 1 (six months) when the stored string is missing or not a
            // number; the parse exception is swallowed.
            int storedPeriod = 1;
            try {
                String strPeriod = RegistryStore.readString(RegistryStore.RegistryKey.START_PERIODO_GRAFICO , String.valueOf(1));
                storedPeriod = Integer.parseInt(strPeriod);
            } catch(Exception e) {}
            this.period = storedPeriod;
        }


        // Account ids come from appSettings' data host, not from the accountHelper argument.
        List<Long> accountIds = appSettings.dataHost.getAccountLoader().getUserIds();
        SQLiteOpenHelper helper = DatabaseHelper.getInstance(getContext());


        LinkedHashMap<Integer, MonthEntry> monthLabels = new LinkedHashMap<Integer, MonthEntry>();
        ArrayList<BarEntry> yBarVals = new ArrayList<BarEntry>();
        ArrayList<Entry> yLineVals = new ArrayList<Entry>();

        AppDate dataInicio = new AppDate();
        AppDate dataFim = new AppDate();
        // Periods 0–2 start 2, 5 or 11 months back and end now, so with both ends counted they
        // span 3, 6 and 12 months. Periods 3–6 span a whole calendar year. An unknown period
        // leaves both dates at now, giving a single month.
        switch(this.period) {
            case 0: dataInicio = AppUtils2.monthsAgo(2); dataFim = new AppDate(); break;
            case 1: dataInicio = AppUtils2.monthsAgo(5); dataFim = new AppDate(); break;
            case 2: dataInicio = AppUtils2.monthsAgo(11); dataFim = new AppDate(); break;
            case 3: dataInicio = AppUtils2.startOfYear(); dataFim = AppUtils2.lastDayOfYear(); break;
            case 4: dataInicio = AppUtils2.startOfYear(); dataInicio.addYears(-1); dataFim = AppUtils2.lastDayOfYear(); dataFim.addYears(-1); break;
            case 5: dataInicio = AppUtils2.startOfYear(); dataInicio.addYears(-2); dataFim = AppUtils2.lastDayOfYear(); dataFim.addYears(-2); break;
            case 6: dataInicio = AppUtils2.startOfYear(); dataInicio.addYears(-3); dataFim = AppUtils2.lastDayOfYear(); dataFim.addYears(-3); break;
            default:
                break;
        }

        // number of months in the period, both ends included
        Date inicio = dataInicio.date;
        Date fim = dataFim.date;
        // Date.getYear and getMonth are offsets (years since 1900, months from 0), but they cancel
        // in the difference. Example: start in October (month 9) of year y and end in March (month
        // 2) of y+1 gives ((y+1)*12+2) − (y*12+9) + 1 = 6.
        int niceRange = (fim.getYear() * 12 + fim.getMonth()) - (inicio.getYear() * 12 + inicio.getMonth()) + 1;

        Calendar c = Calendar.getInstance();
        // The calendar steps one month per iteration from the start date; only its month and year
        // feed the keys and labels.
        c.setTimeInMillis(dataInicio.date.getTime());
        for(int i=0; i < niceRange; i++) {
            String monthName = DateFormat.format("MMM", c.getTime()).toString();


            MonthEntry entry = new MonthEntry();
            entry.index = i;
            entry.label = monthName;
            entry.month = c.get(Calendar.MONTH);
            entry.year = c.get(Calendar.YEAR);

            // keyed as yyyyMM, matching the query's anomes column
            monthLabels.put(Integer.parseInt(entry.year + AppUtils.padWith(String.valueOf(entry.month + 1), '0', 2)), entry);
            // The bar carries its MonthEntry so the selection handler can recover the month. The
            // line entry carries only the label string, so selecting a line point is ignored.
            yBarVals.add(new BarEntry(0f,i,entry));
            String theLabel = entry.label;
            Entry lineEntry = new Entry(0f,i);
            lineEntry.setData(theLabel);
            yLineVals.add(lineEntry);
            c.add(Calendar.MONTH, 1);
        }


        String iniPrd = dataInicio.toDateString();
        String fimPrd = dataFim.toDateString();

        List<String> filters = new ArrayList<String>();
        filters.add(String.format("p.idusuario in (%s)", TextUtils.join(",",accountIds)));
        // Compared at year-month granularity, so the first and last months count in full even when
        // the start date falls mid-month.
        filters.add( "strftime('%Y-%m', p.dt_pedido) " +
                " between " + " strftime('%Y-%m','" + iniPrd + "') " +
                " and strftime('%Y-%m', '" + fimPrd + "')\n");
        filters.add("ifnull(p.tipo_ped, 'P') = 'P'\n");
        filters.add("p.status_ped <> 'CA'\n");

        String cond = TextUtils.join(" and ", filters);

        String sql = "";
        sql+= 		  "select\n";
        // anomes has the form yyyyMM; after parsing it matches the monthLabels keys, e.g. March
        // gives month 2, padded to "03" after the year digits.
        sql+= 		  "\tstrftime('%Y%m', p.dt_pedido) as anomes,\n";
        sql+= 		  "\tsum(p.vlr_total) valor_total,\n";
        sql+= 		  "\tsum(p.vlr_lucro) vlr_lucro,\n";
        sql+= 		  "\tsum(p.vlr_custo) vlr_custo,\n";
        sql+= 		  "\tsum(p.vlr_comissao) vlr_comissao\n";
        sql+= 		  "from\n";
        sql+= 		  "\tpedidos p\n";
        sql+=		  "where\n";
        sql+=		  cond;

        sql+= " group by anomes\n";
        sql+= " order by anomes";

        SQLiteDatabase db =helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()){
            do {
                String chave = cursor.getString(cursor.getColumnIndex("anomes"));
                float faturamento = cursor.getFloat(cursor.getColumnIndex("valor_total"));

                float valor2 = 0;
                // The second column is read only when a line metric is chosen; otherwise the line
                // values stay 0 and no line dataset is built.
                if (metricType > 50) {
                    valor2 = cursor.getFloat(cursor.getColumnIndex(
                        metricType == 51 ? "vlr_lucro" : (metricType == 52 ? "vlr_custo" : "vlr_comissao") ));

                }

                int chaveId = Integer.parseInt(chave);
                // Rows for months outside the laid-out range are skipped.
                if (monthLabels.containsKey(chaveId)) {
                    int idx = monthLabels.get(chaveId).index;
                    yBarVals.get(idx).setVal(faturamento);
                    yLineVals.get(idx).setVal(valor2);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        ArrayList<String> xVals = new ArrayList<String>();
        // Labels come out in insertion order, which is index order, so they match the bar and line
        // positions.
        for(MonthEntry entry : monthLabels.values()){
            xVals.add(entry.label);
        }

        BarDataSet barDataSet = new BarDataSet(yBarVals, "");
        barDataSet.setBarSpacePercent(20f);
        barDataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
        barDataSet.setHighLightAlpha(255);
        barDataSet.setValueTextSize(10f);

        // Bars are always set; the line is added only for metrics above 50.
        CombinedData combinedData = new CombinedData(xVals);
        barDataSet.setLabel(getPeriodLabel(this.period));
        BarData barData = new BarData(xVals, barDataSet);
        combinedData.setData(barData);

        if (metricType > 50) {
            LineDataSet lineDataSet = new LineDataSet(yLineVals, "");
            lineDataSet.setLineWidth(1.5f);
            lineDataSet.setColor(Color.BLUE);
            lineDataSet.setCircleColor(Color.BLACK);
            lineDataSet.setCircleColorHole(Color.WHITE);

            lineDataSet.setValueTextSize(11);

            lineDataSet.setLabel((metricType == 51 ? getContext().getString(R.string.lucro) : (metricType == 52 ? getContext().getString(R.string.custo) : getContext().getString(R.string.comiss_o) )));

            LineData lineData = new LineData(xVals, lineDataSet);
            combinedData.setData(lineData);
        }

        combinedData.setValueTypeface(tf);


        mChart.clear();
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDescription("");
        mChart.setNoDataText(VMApp.getResString(R.string.sem_dados));
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(Color.WHITE);
        // Bars are drawn first so the line stays on top of them.
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE});

        mChart.getLegend().setEnabled(true);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {


            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight highlight) {
                // Only bar entries carry a MonthEntry; any other selection returns without action.
                MonthEntry range = entry.getData() instanceof MonthEntry ? (MonthEntry) entry.getData() : null;
                if (range == null) {
                    return;
                }
                final Activity act = (Activity) getContext();
                // The main chart is hidden before the worker starts; backListener makes it visible
                // again.
                combinedChart.setVisibility(View.INVISIBLE);
                new Thread(new SalesChartRunnable(FinanView12VendasResumoGrafico.this, range, act)).start();
            }

            @Override
            public void onNothingSelected() {
            }
        });

        mChart.setData(combinedData);

        mChart.postInvalidate();

        setBlur(mChart);
    }

    @Override
    public void updateTitle() {
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!isVisible()) {
            return;
        }
        if (data != null) {
            return;
        }
        this.refresh();
    }

    public FinanView12VendasResumoGrafico(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the panel id, title, icon and order, inflates the layout and
     * wires the buttons; the single-argument form only calls super.
     */
    public FinanView12VendasResumoGrafico(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewId = 12;
        title = context.getString(R.string.Vendas_dos_ultimos_meses_grafico);
        iconRes = R.drawable.painel_vedas_mes;
        order = 120;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.finan_view_12_vendas_resumo_grafico, this, true);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(backListener);
        backButton.setVisibility(View.INVISIBLE);

        showHideButton = findViewById(R.id.btnShowHide);
        menuButton = findViewById(R.id.btnMenu);

        showHideButton.setOnClickListener(showHideListener);
        // The listener ignores both constructor arguments, so nulls are passed.
        menuButton.setOnClickListener(new OptionsMenuListener(null, null));


        combinedChart = (CombinedChart) findViewById(R.id.chart1);
        detailChart = (BarChart) findViewById(R.id.chartDetail);

        blurView = findViewById(R.id.blurView);
    }

    /**
     * Shows the period and metric popup and applies the chosen item.
     */
    public class OptionsMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public OptionsMenuListener(ContaListAdapter adapterRef, Conta contaRef) {
        }

        @Override
        public void onClick(View v) {
            // The menu resource is inflated and then cleared, so only the items added below
            // appear.
            PopupMenu popup = new PopupMenu(getContext(), v);
            MenuInflater inflater = ((Activity) getContext()).getMenuInflater();
            inflater.inflate(R.menu.menu_finan_view_generic_opcoes, popup.getMenu());

            popup.getMenu().clear();
            // Period items sit in group Menu.NONE (0), and each item id is the period index.
            popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getPeriodLabel(0));
            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getPeriodLabel(1));
            popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getPeriodLabel(2));
            popup.getMenu().add(Menu.NONE, 3, Menu.NONE, getPeriodLabel(3));
            popup.getMenu().add(Menu.NONE, 4, Menu.NONE, getPeriodLabel(4));
            popup.getMenu().add(Menu.NONE, 5, Menu.NONE, getPeriodLabel(5));
            popup.getMenu().add(Menu.NONE, 6, Menu.NONE, getPeriodLabel(6));

            // Metric items form group 100, with ids equal to their metricType values.
            popup.getMenu().add(100, 51, Menu.NONE, getContext().getString(R.string.lucro)).setCheckable(true);
            popup.getMenu().add(100, 52, Menu.NONE, getContext().getString(R.string.custo)).setCheckable(true);
            popup.getMenu().add(100, 53, Menu.NONE, getContext().getString(R.string.comiss_o)).setCheckable(true);

            // With metricType 50, no item has that id, so nothing is checked.
            if (popup.getMenu().findItem(metricType) != null) {
                popup.getMenu().findItem(metricType).setChecked(true);
            }



            popup.setOnMenuItemClickListener(this);
            popup.show();

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // In the free mode a dialog is shown and the selection is not applied.
            if (isFree()) {
                new AlertBuilder((Activity) getContext()).dialog.show();
                return false;
            }
            // 0 - period
            if (item.getGroupId() == 0) {
                period = item.getItemId();
                // Must be written before refresh, because setupGrapth reloads period from the
                // store and would otherwise undo the choice.
                RegistryStore.writeInt(RegistryStore.RegistryKey.START_PERIODO_GRAFICO, period);
                refresh();
            }
            // 100 - metric shown as line
            if (item.getGroupId() == 100) {
                // Not persisted, so a newly created view starts again at 50 (bars only).
                metricType = item.getItemId();
                refresh();
            }

            return false;
        }
    }

    public View.OnClickListener showHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View b) {
            toggleVisibility();
        }
    };
    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View b) {
            // Hides the detail chart and back button and fades the main chart back in.
            detailChart.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            AnimationHelper.fadeIn((Activity) getContext(), combinedChart);
            combinedChart.setVisibility(View.VISIBLE);
        }
    };

    /**
     * index is the x-axis position, month is the 0-based Calendar month, and year is the full
     * year.
     */
    public class MonthEntry {
        public int index = 0;
        public String label = "";
        public int month = 0;
        public int year = 0;
    }
}
