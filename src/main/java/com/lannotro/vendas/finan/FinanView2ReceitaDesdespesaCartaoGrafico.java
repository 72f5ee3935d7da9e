/*
 * Draws a two-bar horizontal chart comparing expenses with income for the selected month, over the
 * accounts reported by the data host. refresh does the work on a new thread. It sums contas_lanc
 * entries per tipo for those accounts and that period, keeping the two totals in a map keyed by
 * the BudgetCategory type constants. From them it builds a BarData with one bar per type. The
 * worker passes that data through the chartData field to a runnable on the UI thread, which
 * configures categoryChart and sets the data. update calls refresh only while the panel is visible
 * and only for notifications that carry no data object.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.BudgetCategory;
import app.sales.db.CategoryAmount;
import app.sales.db.Transaction;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.AppUtils;
import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class FinanView2ReceitaDesdespesaCartaoGrafico extends FinanViewBase 
{
    public View showHideButton;
    public View blurView;
    /**
     * Chart found after inflation; in this class it is only touched from the runnable posted to
     * the UI thread.
     */
    public HorizontalBarChart categoryChart;
    /**
     * Data from the latest refresh, or null when both totals are zero. It is written by the worker
     * thread and read by the runnable that thread posts.
     */
    public BarData chartData;
    
    
    /**
     * Plain constructor: it does not inflate the layout, so showHideButton, blurView and
     * categoryChart stay null.
     */
    public FinanView2ReceitaDesdespesaCartaoGrafico(Context context)
    {
        super(context);
    }


    /**
     * Calls the base refresh first, then captures the context as an Activity so results can be
     * posted with runOnUiThread. The panel must therefore live inside an Activity.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        
        final Activity activity = (Activity) getContext();

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // The database and account reads run on this worker thread, not on the UI thread.
                SQLiteOpenHelper helper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                List<Long> list_id_contas = FinanView2ReceitaDesdespesaCartaoGrafico.this.appSettings.dataHost.getAccountLoader().getAccountIds();
                
                MonthPeriod period = FinanView2ReceitaDesdespesaCartaoGrafico.this.appSettings.periodHolder.getPeriod();
                
                AppDate startDate = period.getStartDate();
                AppDate endDate = period.getEndDate();

                // Both types are seeded before the query, so the two sums.get calls further down
                // always find an entry, even when the query is skipped or returns no row for one
                // type.
                Map<String, CategoryAmount> sums = new HashMap<String, CategoryAmount>();
                
                CategoryAmount amountAll = new CategoryAmount();
                sums.put( BudgetCategory.TYPE_DESPESA, amountAll);
                
                amountAll = new CategoryAmount();
                sums.put( BudgetCategory.TYPE_RECEITA, amountAll);
                
                // With no account ids nothing is queried, and both totals keep the values of their
                // freshly constructed CategoryAmount.
                if (list_id_contas.size() != 0) {
                    
                    ArrayList<String> conditions = new ArrayList<String>();
                    // Account ids are joined into an IN list; for example, ids 3 and 7 give
                    // l.idconta in (3,7).
                    conditions.add(new StringBuilder("l.idconta in (")
                            .append(TextUtils.join(",", list_id_contas))
                            .append(")")
                            .toString());
                    
                    Map<Long, BudgetCategory> categoriesById = Transaction.categoriesById;
                    // Entries whose origem is SNO or TRANSF are left out of both totals.
                    conditions.add( java.lang.String.format("l.origem not in ('%s', '%s')", "SNO", "TRANSF"));
                    
                    // The doubled %% comes out of String.format as a single %, so SQLite receives
                    // strftime('%s', ...), which turns each date into epoch seconds. The entry
                    // date is then compared numerically, inclusive at both ends, with the period's
                    // start and end dates.
                    conditions.add( java.lang.String.format("strftime('%%s', l.dt_lanc)  between  strftime('%%s','%s')  and strftime('%%s', '%s')\n", startDate
                            .toDateString(), endDate.toDateString()));
                    
                    String sWhere = TextUtils.join(" and ", conditions);
                    
                    String query = "";
                    
                    // The CASE keeps income rows (R) positive and negates expense rows (D), so the
                    // grouped expense sum is negative; ifnull turns a null sum into 0. For
                    // example, expenses of 30 and 20 yield a row with tipo D and vlr_lanc -50.
                    query = query + "select \n";
                    query = query + "   l.tipo, \n";
                    query = query + "\tifnull(sum( \n";
                    query = query + "\tCASE (l.tipo) \n";
                    query = query + "\t WHEN 'R' THEN l.vlr_lanc \n";
                    query = query + "\t WHEN 'D'  THEN -l.vlr_lanc \n";
                    query = query + "\tEND  \n";
                    query = query + "\t),0) as vlr_lanc \n";
                    query = query + "from contas_lanc l \n";
                    query = query + "where " + sWhere + " group by l.tipo\n";
                    query = query.concat(" order by l.tipo");
                    
                    SQLiteDatabase db_serv = helper.getReadableDatabase();
                    
                    Cursor cur = db_serv.rawQuery(query, null);
                    
                    if(cur!=null) {
                        
                        if(cur.moveToFirst()) {
                            
                            do {
                                // A row's sum is stored only when its tipo equals one of the two
                                // seeded keys; any other tipo is ignored.
                                if (sums.containsKey(cur.getString(cur.getColumnIndex("tipo")))) {
                                    sums.get(cur.getString(cur.getColumnIndex("tipo"))).amount = cur.getDouble(cur.getColumnIndex("vlr_lanc"));
                                }
                                
                            }
                            while(cur.moveToNext()); 
                        }
                        
                        // The cursor is closed after the loop, including when moveToFirst found no
                        // rows.
                        cur.close();
                    }
                }

                double amountReceita = sums.get(BudgetCategory.TYPE_RECEITA).amount;
                double amountDespesa = sums.get(BudgetCategory.TYPE_DESPESA).amount;

                ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
                ArrayList<String> names = new ArrayList<String>();

                int corReceita = CommonUtils.getColorById(R.color.color_receita);
                int corDespesa = CommonUtils.getColorById(R.color.color_despesa);
                
                int[] colors = new int[2];
                
                // The bars use absolute values, so the negative expense total draws the same way
                // as income; each value is truncated to two decimals through AppUtils. X index 0
                // is expenses and index 1 is income, matching the order of names and colors.
                entries.add(new BarEntry((float) AppUtils.truncateDecimal(Math.abs(amountDespesa), 2), 0));
                entries.add(new BarEntry((float) AppUtils.truncateDecimal(Math.abs(amountReceita), 2), 1));
                
                names.add(VMApp.getResString(R.string.despesas));
                names.add(VMApp.getResString(R.string.receitas));
                
                colors[0] = corDespesa;
                colors[1] = corReceita;
                
                // The empty label set here is replaced a few lines below by the period's short
                // label, which the enabled legend shows.
                BarDataSet dataSet = new BarDataSet(entries, "");
                dataSet.setBarSpacePercent(20f);
                dataSet.setColors(colors);
                dataSet.setHighLightAlpha(255);
                dataSet.setValueTextSize(10f);
                dataSet.setLabel(period.shortLabel());
                
                // When both totals are exactly zero the chart receives null data, so it shows the
                // sem_dados text instead of two empty bars.
                if (0.0 == amountDespesa && 0.0 == amountReceita) {
                    chartData = null;
                }
                else {
                    chartData = new BarData(names, dataSet);
                }
              
                // Chart calls must run on the UI thread, so everything from here on is posted to
                // the captured activity.
                activity.runOnUiThread( new Runnable() {

                    @Override
                    public void run()
                    {
                        // Clearing first drops the previous data before the new settings and data
                        // are applied.
                        categoryChart.clear();
                        categoryChart.setNoDataText(VMApp.getResString(R.string.sem_dados));
                        
                        // Loaded from the app's assets on each refresh and applied to the x axis.
                        Typeface roboto = Typeface.createFromAsset(FinanView2ReceitaDesdespesaCartaoGrafico.this.getContext().getAssets(), "OpenSans-Regular.ttf");
                        
                        categoryChart.setDescription("");
                        categoryChart.setNoDataText(VMApp.getResString(R.string.sem_dados));
                        
                        categoryChart.setDrawGridBackground(false);
                        categoryChart.setDrawBarShadow(false);

                        // Touch, drag and scaling are all turned off, so the chart only displays
                        // values.
                        categoryChart.setTouchEnabled(false);
                        categoryChart.setDragEnabled(false);
                        categoryChart.setScaleEnabled(false);

                        HorizontalBarChart chart = categoryChart;
                        
                        XAxis xaxis = chart.getXAxis();
                        
                        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                        xaxis.setTypeface(roboto);
                        xaxis.setDrawLabels(false);
                        xaxis.setDrawGridLines(true);
                        
                        // Both value axes are hidden.
                        chart.getAxisLeft().setEnabled(false);
                        chart.getAxisRight().setEnabled(false);
                    
                        // chartData may be null here, which shows the no-data text set above.
                        chart.setData(chartData); // set the data and list of lables into chart
                        
                        Legend legend = categoryChart.getLegend();
                        legend.setEnabled(true);
                        
                        // Schedules a redraw with the new data.
                        categoryChart.postInvalidate();
                    }
                });
            }
        }).start();
    }

    /**
     * Ignores notifications while the panel is hidden and any notification that carries a data
     * object; only a notification with no data reloads the chart.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (!this.isVisible()) {
            return;
        }
        
        if (data != null) {
            return;
        }
        
        this.refresh();
    }

    
    /**
     * Inflation constructor: sets the viewId, title, iconRes and order fields from FinanViewBase,
     * inflates the layout into this view, then finds the button, chart and blur views. Those
     * lookups only succeed after inflate has run.
     */
    public FinanView2ReceitaDesdespesaCartaoGrafico(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewId = 2;
        title = context.getString(R.string.visao_geral_grafico);
        iconRes = R.drawable.painel_visao_geral_grafico;
        order = 35;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.finan_view_2_receita_despesa_geral_grafico, this, true);

        this.showHideButton = findViewById(R.id.btnShowHide);
        
        this.showHideButton.setOnClickListener(showHideListener);
        
        this.categoryChart = (HorizontalBarChart) findViewById(R.id.chartCatResumo);
        
        this.blurView = findViewById(R.id.blurView);
    }

    /**
     * Delegates to toggleVisibility inherited from FinanViewBase.
     */
    public View.OnClickListener showHideListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            FinanView2ReceitaDesdespesaCartaoGrafico.this.toggleVisibility();
        }
    };

}
