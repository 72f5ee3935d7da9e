/*
 * Draws two charts of the logged-in user's daily order totals over a date range, one bar chart and
 * one pie chart, and shows the total and the range above them. The month arrows and label step a
 * MonthPeriod and call reload, which copies its start and end into the shared startDate and
 * endDate fields. The filter menu instead overwrites the dates inside those fields. Either path
 * starts a new ChartDataTask, which builds one zero-valued bar per day in the background, fills
 * matching days from a grouped SQLite query, and then renders both charts on the UI thread.
 */
package com.lannotro.graph2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.sales.db.DatabaseHelper;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MoneyCurrency;
import app.core.view.PeriodLabelClickListener;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListViewMultiChartActivity extends AppCompatActivity {

    public TextView txtSignoMoeda;
    public TextView txtTotalVendaSemana;
    public TextView txtPerDedeAte;

    public View imgMesLeft;
    public View imgMesRight;
    public TextView txtMes;
    /**
     * Source of the month range. reload reads its start and end dates, so it must be created
     * before the first reload in onCreate.
     */
    public MonthPeriod periodController;

    /**
     * These defaults hold only until the first reload in onCreate replaces both with the period
     * controller's dates.
     */
    public AppDate startDate = AppUtils2.firstDayOfMonth();
    public AppDate endDate = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

    public class PeriodClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // Only the left arrow steps back. Any other view that reaches this listener, including
            // the right arrow, steps forward.
            if (v==imgMesLeft)
                periodController.previous();
            else
                periodController.next();

            txtMes.setText(periodController.formatLabel());
            reload();

        }
    }
    public PeriodClickListener periodClickListener = new PeriodClickListener();

    /**
     * Must run after periodController is set. Each call starts a separate task with its own lists.
     */
    public void reload(){

        startDate = periodController.getStartDate();
        endDate = periodController.getEndDate();

        new ChartDataTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_activity_listview_chart);

        imgMesLeft = findViewById(R.id.img_mes_left);
        txtMes = (TextView) findViewById(R.id.txt_mes);
        imgMesRight = findViewById(R.id.img_mes_right);

        periodController =new MonthPeriod(2);
        imgMesLeft.setOnClickListener(periodClickListener);
        imgMesRight.setOnClickListener(periodClickListener);
        txtMes.setText(periodController.formatLabel());
        txtMes.setOnClickListener(new PeriodLabelClickListener(periodClickListener));

        txtSignoMoeda = (TextView)findViewById(R.id.txtSignoMoeda);
        txtTotalVendaSemana = (TextView)findViewById(R.id.txtTotalVendaSemana);
        txtPerDedeAte= (TextView)findViewById(R.id.txtPerDedeAte);
        // Runs last so that the three summary TextViews used by onPostExecute are already found.
        reload();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_filtro_comercial, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog starts with the current range. Its callback writes the chosen dates into the
        // existing startDate and endDate objects rather than into periodController, so the month
        // label is left unchanged and the next arrow click replaces the filtered range.
        if (item.getItemId() == R.id.action_menu_filtro){

            DateFilterDialog dialog = new DateFilterDialog(this);
            dialog.dialog.setTitle(getString(R.string.filtro));
            dialog.setDateRange(this.startDate.date, this.endDate.date);
            dialog.dateRangeListener = new DateRangeListener() {

                @Override
                public void onDateRangeChanged(View view, Date from, Date to) {
                    ListViewMultiChartActivity.this.startDate.date = from;
                    ListViewMultiChartActivity.this.endDate.date = to;
                    new ChartDataTask().execute();
                }
            };
            dialog.dialog.show();
        }
        // Returns true for every item, including ones other than the filter.
        return true;
    }

    /**
     * Reads startDate and endDate on a background thread and fills entries, labels and dayIndex
     * there, then reads them in onPostExecute on the UI thread. Each execution gets fresh lists.
     */
    public class ChartDataTask extends AsyncTask<Void, Void, Void> {
        public ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        public ArrayList<String> labels = new ArrayList<>();
        /**
         * Maps a yyyy-MM-dd day string to its bar index, keeping insertion order. A day whose
         * formatting failed is keyed by the empty string, and a later failure overwrites that key.
         */
        public final Map<String, Integer> dayIndex = new LinkedHashMap<String, Integer>();

        @Override
        public Void doInBackground(Void... params) {

            try{

                Calendar c = Calendar.getInstance();
                c.setTime(startDate.date);

                Date today = new Date();

                long days = AppUtils2.daysBetweenCount(startDate.date, endDate.date);

                // The bound is inclusive, so the loop makes days plus one bars: a count of 30
                // yields indices 0 to 30, which is 31 bars.
                for (int i=0;i<=days;i++){

                    Date day = c.getTime();
                    String dayDesc;
                    try {
                        dayDesc = day!=null? DateFormat.format("yyyy-MM-dd", day).toString(): "";
                    } catch (Exception e) {
                        dayDesc = "";
                    }

                    // The day is taken before the calendar advances, so index i holds startDate
                    // plus i days.
                    dayIndex.put(dayDesc, i);
                    c.add(Calendar.DAY_OF_MONTH, 1);

                    String label;
                    try {
                        label = day!=null? DateFormat.format("dd MMM", day).toString(): "";
                    } catch (Exception e) {
                        label = "";
                    }
                    labels.add(label);
                    // Every day starts at zero, so days without orders still get a bar and a pie
                    // slice.
                    entries.add(new BarEntry(0, i));
                }

                SQLiteOpenHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
                String sDtInicio = startDate.toDateString();
                String sDtFim = endDate.toDateString();

                // The user id is the only bound parameter, and the date bounds are formatted
                // straight into the SQL. Each '%%s' becomes '%s', so strftime turns both sides
                // into Unix seconds, and the first 11 characters of dt_pedido are compared
                // inclusively with the range ends. Only orders of type P or null type, and not in
                // status CA, are counted.
                List<String> where = new ArrayList<>();
                where.add("ped.idusuario = ?");//params
                where.add("ifnull(ped.tipo_ped, 'P') = 'P'");
                where.add("ifnull(ped.status_ped, '') <> 'CA'");
                where.add(String.format("strftime('%%s', substr(ped.dt_pedido,1,11))  between  strftime('%%s','%s') " +
                        " and strftime('%%s', '%s')", sDtInicio, sDtFim));

                String strWhere = TextUtils.join(" and ", where);

                String sql = "";
                sql += "select\n";
                sql += "	ped.dt_pedido as dia,\n";
                sql += "	sum(ped.vlr_total) valor_total\n";
                sql += "from\n";
                sql += "	pedidos ped\n";
                sql += "where\n";
                sql += strWhere;
                // Rows are grouped by the full dt_pedido text, so a group maps onto a bar only
                // when that text equals a yyyy-MM-dd key exactly.
                sql += "group by dia\n";
                sql += "order by dia";

                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c1 = db.rawQuery(sql,
                        new String[]{String.valueOf(AppUtils.getLoggedUserId(ListViewMultiChartActivity.this))});

                if (c1.moveToFirst()){
                    do{

                        String dt = c1.getString(c1.getColumnIndex("dia"));
                        float valorTotal = c1.getFloat(c1.getColumnIndex("valor_total"));

                        // Rows whose day text is not a key are skipped, and that bar keeps its
                        // zero.
                        if (dayIndex.containsKey(dt)){
                            int i = dayIndex.get(dt);
                            entries.get(i).setVal(valorTotal);
                        }

                    }while (c1.moveToNext());
                }
                c1.close();
            }catch (Exception ex){
                // Any failure ends the work here. onPostExecute still runs and draws whatever
                // entries were built, with unmatched days at zero.
                String erro = ex.getMessage();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

            // The total shown is the sum of the bar values, so it counts only the order sums that
            // matched a day key.
            double vlrTotal = 0;
            for (BarEntry entry : entries){
                vlrTotal += (double) entry.getVal();
            }

            txtSignoMoeda.setText(MoneyCurrency.loadSaved().symbol);
            txtTotalVendaSemana.setText(AppUtils.formatDecimal(vlrTotal));
            // Shows the range from the fields, which may come from the month controller or from
            // the filter dialog.
            txtPerDedeAte.setText(String.format("%s - %s", startDate.toDdMmYyyy(), endDate.toDdMmYyyy()));

            {
                BarChart chart = (BarChart) findViewById(R.id.chartBar);
                chart.setDescription("");
                chart.setNoDataText(VMApp.getResString(R.string.sem_dados));
                chart.setDrawGridBackground(false);
                chart.setDrawBarShadow(false);

                com.github.mikephil.charting.components.XAxis legend = chart.getXAxis();
                legend.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
                legend.setTypeface(tf);
                legend.setDrawGridLines(false);
                legend.setDrawAxisLine(true);

                // The left axis gets five labels, not forced to exactly five. The right axis is
                // disabled below, so only this one is drawn.
                YAxis XAxis = chart.getAxisLeft();
                XAxis.setTypeface(tf);
                XAxis.setLabelCount(5, false);

                com.github.mikephil.charting.data.BarDataSet barDataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
                barDataSet.setBarSpacePercent(20F);
                barDataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);

                barDataSet.setHighLightAlpha(255);

                chart.getAxisRight().setEnabled(false);

                // Labels and entries share index i, so label i names bar i.
                com.github.mikephil.charting.data.BarData barData = new com.github.mikephil.charting.data.BarData(labels, barDataSet);

                chart.setData(barData);

                chart.getLegend().setEnabled(false);

                chart.animateY(700);
            }

            {
                PieChart chart = (PieChart) findViewById(R.id.chartPie);
                chart.setDescription("");
                chart.setNoDataText(VMApp.getResString(R.string.sem_dados));

                // Copies each bar into a pie entry with the same value and x index, so the pie has
                // one slice per day, zero days included, and reuses the same labels.
                ArrayList<Entry> entries2 = new ArrayList<>();

                for (BarEntry entry : entries){
                    entries2.add(new Entry(entry.getVal(), entry.getXIndex()));
                }

                PieDataSet pieDataSet = new PieDataSet(entries2, "");
                pieDataSet.setSliceSpace(5f);
                pieDataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
                pieDataSet.setValueTextSize(12F);

                PieData pieData = new PieData(labels, pieDataSet);


                chart.setData(pieData);
                chart.animateY(700);
            }

        }
    }
}
