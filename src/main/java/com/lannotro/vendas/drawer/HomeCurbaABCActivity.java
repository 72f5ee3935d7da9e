/*
 * Shows an ABC curve for either clients or products over a date range, as a line chart and a list
 * of the same entries. onCreate wires the views and calls loadData, which runs the query on a
 * background thread and hands the chart data and list items back to the UI thread to display. The
 * two radio buttons pick the type, and the date filter dialog changes the shared
 * dataInicial/dataFinal fields; both paths rerun loadData. The print menu action builds a report
 * from abcItems, the list stored by the last completed load.
 */
package com.lannotro.vendas.drawer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.finan.FinanView20ABCGrafico;
import com.lannotro.vendas.global.R;

import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.core.period.AccountLoader;
import app.dialogs.ShareOptionsDialog;
import app.report.ListReportFileSource;
import app.sales.db.Amounts;
import app.util.AppDate;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeCurbaABCActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public LineChart chart;
    public AbcCurveAdapter adapter;
    /**
     * Assigned only on the UI thread when a load finishes, and read by the print action, so it
     * holds the items of the last completed load.
     */
    public List<Amounts> abcItems;
    public ListView listView;
    public RadioButton clientesRadio;
    public RadioButton produtosRadio;
    public AccountLoader dataSource;

    /**
     * The default range runs from a fixed start date to the moment the activity is created; the
     * filter dialog overwrites both objects in place through setMillis instead of replacing them.
     */
    public AppDate dataInicial = AppDate.of(2010, 1, 1);
    public AppDate dataFinal   = new AppDate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_curva_abc_activity);

        Bundle b = getIntent().getExtras();

        listView = findViewById(R.id.lvLanctos);
        chart = findViewById(R.id.chart1);

        adapter = new AbcCurveAdapter(this);
        listView.setAdapter(adapter);

        clientesRadio = findViewById(R.id.rb_clientes);
        produtosRadio = findViewById(R.id.rb_produtos);

        clientesRadio.setOnCheckedChangeListener(checkedListener);
        produtosRadio.setOnCheckedChangeListener(checkedListener);

        dataSource = new AccountLoader("");
        loadData();
    }

    /**
     * Shared by both radio buttons; only the change to checked reloads, so a button losing its
     * check does not start a load of its own.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton b, boolean newState) {
            if(newState) {
                loadData();
            }
        }
    };

    /**
     * Each call starts its own thread for the query, and the results are then applied to the views
     * through runOnUiThread.
     */
    public void loadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<Long> materialIds = dataSource.getUserIds();

                    final List<Amounts> loadedItems = new ArrayList<Amounts>();
                    int type;

                    // Type code passed to the chart builder: 0 when the clients button is checked,
                    // 1 otherwise, which is the products case.
                    if(clientesRadio.isChecked())
                        type = 0;
                    else
                        type = 1;

                    // loadedItems goes in empty, and its contents afterwards are what the list
                    // shows, so the chart and the list come from the same call.
                    final LineData data = FinanView20ABCGrafico.buildChartData(
                        type, materialIds, dataInicial, dataFinal, "", loadedItems
                    );

                    // The adapter, list and chart may only be changed on the main thread, so all
                    // results are applied inside this posted runnable.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            abcItems = loadedItems;
                            adapter.clear();
                            adapter.addAll(loadedItems);
                            adapter.notifyDataSetInvalidated();

                            Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
                            data.setValueTypeface(tf);

                            // Clearing first drops the previous dataset before the chart is
                            // reconfigured and given the new data.
                            chart.clear();
                            chart.setTouchEnabled(true);
                            chart.setDragEnabled(true);
                            chart.setScaleEnabled(true);
                            chart.setDescription("");
                            chart.setNoDataText(VMApp.getResourceString(R.string.sem_dados));
                            chart.setDrawGridBackground(false);
                            chart.setBackgroundColor(Color.WHITE);

                            // add data
                            chart.setData(data);

                            chart.getLegend().setEnabled(true);
                            YAxis yAxis = chart.getAxisLeft();
                            // Both Y axes are hidden, so only the X axis is drawn, placed at the
                            // bottom.
                            yAxis.setEnabled(false);

                            yAxis.setSpaceTop(40f);
                            yAxis.setSpaceBottom(40f);

                            chart.getAxisRight().setEnabled(false);
                            XAxis legend = chart.getXAxis();
                            legend.setEnabled(true);
                            legend.setPosition(XAxis.XAxisPosition.BOTTOM);

                            chart.postInvalidate();
                        }
                    });
                } catch(Exception e) {
                    // On failure the trace is printed and the screen keeps whatever the previous
                    // load displayed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_curva_abc, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_filto_datas) {
                final DateFilterDialog builder = new DateFilterDialog(this);
                builder.dialog.setTitle(getString(R.string.filtro));
                // The dialog starts from the current range; on confirm the new dates are copied
                // into the existing AppDate objects and the data is reloaded.
                builder.setDateRange(dataInicial.date, dataFinal.date);

                builder.dateRangeListener = new DateRangeListener()
                {
                    @Override
                    public void onDateRangeChanged(View view, Date dataInicial, Date dataFinal)
                    {
                        HomeCurbaABCActivity.this.dataInicial.setMillis(dataInicial.getTime());
                        HomeCurbaABCActivity.this.dataFinal.setMillis(dataFinal.getTime());
                        loadData();
                    }
                };
                builder.dialog.show();

        } else if (itemId == R.id.action_imprimir) {
                List<Amounts> items = abcItems;
                // The report title follows the button checked now, while the items come from the
                // last finished load.
                int resId = clientesRadio.isChecked() ? R.string.relatorio_curva_abc_clientes : R.string.relatorio_curva_abc_produtos;
                String abcTitle = VMApp.getResourceString(resId);
                ListReportFileSource source = new ListReportFileSource(this, abcTitle, items);
                ShareOptionsDialog shareDialog = new ShareOptionsDialog(this, source);
                shareDialog.options = 96;
                shareDialog.showOptions();
        }
        return true;
    }

    /**
     * Returning false from both query callbacks leaves the SearchView to its default handling; no
     * filtering is done here.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
