/*
 * Shows how expenses split across financial categories for the current period and accounts, as a
 * pie chart plus a list of up to ten rows, and links to drill-down screens. refresh() reads the
 * account ids, the period and the category filter. It sums expenses per category with SQL on a
 * background thread, builds PieData, then on the UI thread sets the chart and rebuilds
 * gridContainer. categoryIds holds the filter picked in the dialog and narrows the query when it
 * is non-empty. getCategoryIds() instead returns account ids from the account loader. Refreshes
 * come from update(), the filter dialog and the category-change broadcast received while attached.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeCatFinanActivity;
import com.lannotro.vendas.drawer.HomeLancSubCategoriasActivity;
import com.lannotro.vendas.drawer.HomeLstLancSintetico;
import com.lannotro.vendas.global.R;

import app.core.period.BroadcastSender;
import app.core.period.MonthPeriod;
import app.core.period.PercentValueFormatter;
import app.core.period.ValueComparator;
import app.dialogs.AlertBuilder;
import app.dialogs.CategoryMultiDialog;
import app.listener.ErrorListener;
import app.sales.db.BudgetCategory;
import app.sales.db.CategoryAmount;
import app.sales.db.DatabaseHelper;
import app.util.AnimationHelper;
import app.util.AppDate;
import app.util.AppUtils;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class FinanView4CatFinanceirasGrafico extends FinanViewBase {

    /**
     * Logs the received action off with the sender before redrawing, so this chart reloads
     * whenever the category-change action registered while it is attached arrives.
     */
    public final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender sender = BroadcastSender.getInstance(context);
            sender.log(intent.getAction());
            refresh();
        }
    };
    /**
     * Delegates to the inherited toggleVisibility() when the show/hide button is tapped.
     */
    public View.OnClickListener showHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleVisibility();
        }
    };
    /**
     * Opens a multi-select category dialog preselected with the current categoryIds, and on its
     * result swaps in the new filter and reloads.
     */
    public View.OnClickListener filterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = (Activity) getContext();
            CategoryMultiDialog categoryDialogHelper = new CategoryMultiDialog(activity, categoryIds, new ErrorListener() {
                @Override
                public void onError(Object result) {
                    // A null result leaves the current filter and chart as they are.
                    if (result == null) {
                        return;
                    }
                    // An empty list gives an empty selectedIds, which refresh() treats as no
                    // category filter, so every category is queried again.
                    List<BudgetCategory> cats = (List<BudgetCategory>) result;
                    ArrayList<Long> selectedIds = new ArrayList<>();
                    Iterator<BudgetCategory> it = cats.iterator();
                    while (it.hasNext()) {
                        BudgetCategory cat = it.next();
                        if (cat != null) {
                            selectedIds.add(Long.valueOf(cat.recordId));
                        }
                    }
                    // The selection replaces the old filter rather than merging with it; null list
                    // items are skipped above.
                    categoryIds = selectedIds;
                    refresh();
                }
            });
            String positiveText = VMApp.getResourceString(R.string.categorias);
            categoryDialogHelper.builder.setTitle(positiveText);
            categoryDialogHelper.builder.show();
        }
    };
    public View.OnClickListener categoriesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), HomeCatFinanActivity.class);
            getContext().startActivity(intent);
        }
    };
    /**
     * Opens the synthetic entries report for the current period and accounts.
     */
    public View.OnClickListener reportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When isFree() is true, only the AlertBuilder dialog shows and no screen opens.
            if (isFree()) {
                new AlertBuilder((Activity) getContext()).dialog.show();
                return;
            }
            Intent myIntent = new Intent((Activity) getContext(), HomeLstLancSintetico.class);
            myIntent.putExtra("navmode", viewModel.getPeriod().periodType);
            myIntent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
            // This passes the account ids from getCategoryIds(), joined into one text value, not
            // the dialog filter held in categoryIds.
            myIntent.putExtra("commatext_contas", AppUtils.joinIds(getCategoryIds()));
            myIntent.putExtra("grupo", FinanView4CatFinanceirasGrafico.this.dataSource.getAccountLoader().grupo);
            getContext().startActivity(myIntent);
        }
    };
    public View backButton;
    /**
     * Returns from the sub chart to the main chart; showPieChart() does nothing if the main chart
     * is already visible.
     */
    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPieChart();
        }
    };
    public View blurView;
    /**
     * Category filter from the dialog; it is null until the user first picks one, and both null
     * and empty mean no category restriction in the query.
     */
    public List<Long> categoryIds;
    public View detailsButton;
    public View filterButton;
    public View categoriesButton;
    public View reportButton;
    public View showHideButton;
    public PieChart pieChart;
    public LinearLayout pieChartContainer;
    public LinearLayout pieChartSubContainer;
    public LinearLayout gridContainer;

    /**
     * Returns the account ids of the data host's account loader; refresh() uses them for the
     * l.idconta restriction, and both click handlers pass them on to the screens they open.
     */
    public List<Long> getCategoryIds() {
        return appSettings.dataHost.getAccountLoader().getAccountIds();
    }

    /**
     * Does nothing when the main chart is already VISIBLE, so repeated calls don't replay the
     * fade. It hides the back button (INVISIBLE) and removes the sub chart and details button
     * (GONE) before fading the main chart in.
     */
    public void showPieChart() {
        if (this.pieChartContainer.getVisibility() != View.VISIBLE) {
            this.backButton.setVisibility(View.INVISIBLE);
            this.pieChartSubContainer.setVisibility(View.GONE);
            this.detailsButton.setVisibility(View.GONE);
            AnimationHelper.fadeIn((Activity) getContext(), this.pieChartContainer);
            this.pieChartContainer.setVisibility(View.VISIBLE);
            setBlur(this.pieChartContainer);
        }
    }

    /**
     * Click handler for one list row; it opens the subcategory entries screen for that row's
     * category with the accounts, grupo and period.
     */
    public class CategoryClickListener implements View.OnClickListener {
        /**
         * Fixed when the row is built in refresh(), so a row keeps the account ids that were
         * current at that moment.
         */
        public List<Long> categoryIds;
        public BudgetCategory category;

        public CategoryClickListener(List<Long> list, BudgetCategory budgetCategory) {
            this.categoryIds = list;
            this.category = budgetCategory;
        }

        @Override
        public void onClick(View v) {
            // When isFree() is true, only the alert shows and the subcategory screen is not
            // opened.
            if (isFree()) {
                new AlertBuilder((Activity) getContext()).dialog.show();
                return;
            }
            Intent in = new Intent(getContext().getApplicationContext(), HomeLancSubCategoriasActivity.class);
            in.putExtra("COMMA_TEXT", AppUtils.joinIds(categoryIds));
            in.putExtra("idcatfinan", this.category.recordId);
            in.putExtra("ds_cat", this.category.label);
            in.putExtra("grupo", FinanView4CatFinanceirasGrafico.this.dataSource.getAccountLoader().grupo);
            in.putExtra("navmode", FinanView4CatFinanceirasGrafico.this.viewModel.getPeriod().periodType);
            in.putExtra("timeinmillis", FinanView4CatFinanceirasGrafico.this.viewModel.getPeriod().getTimeMillis());
            getContext().startActivity(in);
        }
    }

    /**
     * Shows the main chart at once, then loads on a new thread for each call and applies the
     * result through runOnUiThread. Calls that overlap each start their own thread, and each one
     * that finishes replaces the chart and the list.
     */
    @Override
    public void refresh() {
        super.refresh();
        showPieChart();
        // The Activity is taken here on the calling thread; the worker uses it only to post UI
        // work back.
        Activity activity = (Activity) getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FinanView4CatFinanceirasGrafico grafico = FinanView4CatFinanceirasGrafico.this;
                // The database helper is obtained with the application context, so the worker does
                // not depend on this view's context.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                List<Long> accountIds = grafico.getCategoryIds();
                MonthPeriod period = grafico.appSettings.periodHolder.getPeriod();
                AppDate startDate = period.getStartDate();
                AppDate endDate = period.getEndDate();
                // The filter is read once into a local, so the whole query uses one list even if
                // the dialog replaces categoryIds while it runs.
                List<Long> selectedCategoryIds = grafico.categoryIds;
                ArrayList<CategoryAmount> listaValores = new ArrayList<>();
                // With no accounts the query is skipped and listaValores stays empty, so the chart
                // gets a data set with no entries and the list ends up with no rows.
                if (accountIds.size() != 0) {
                    // Expenses per category for the selected accounts and period
                    ArrayList<String> filters = new ArrayList<>();
                    filters.add("l.idconta in (" + TextUtils.join(",", accountIds) + ")");
                    // Entries whose origem is SNO or TRANSF are left out of the sums.
                    filters.add(String.format("l.origem not in ('%s', '%s')", "SNO", "TRANSF"));
                    // %% yields a literal %, so SQLite receives strftime('%s', ...) and compares
                    // dates as epoch seconds, with both period ends included by between.
                    filters.add(String.format("strftime('%%s', l.dt_lanc)  between  strftime('%%s','%s')  and strftime('%%s', '%s')\n",
                            startDate.toDateString(), endDate.toDateString()));
                    if (selectedCategoryIds != null && selectedCategoryIds.size() > 0) {
                        filters.add("l.idcatfinan in (" + TextUtils.join(",", selectedCategoryIds) + ")");
                    }
                    // Only rows with tipo D are summed.
                    filters.add(String.format("l.tipo = '%s'", "D"));
                    String where = TextUtils.join(" and ", filters);
                    // One row per category: its summed vlr_lanc (0 through ifnull), ordered by
                    // abs(vlr_lanc) descending, which sets the slice order.
                    String sql = "select \n" + "c.idcatfinan, \n" + " ifnull(sum( l.vlr_lanc ),0) as vlr_lanc \n"
                            + "from contas_lanc l \n" + " join cat_financeiras c on l.idcatfinan = c.idcatfinan \n"
                            + "where\n" + where + " group by l.idcatfinan \n" + " order by abs(vlr_lanc) desc";
                    Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                CategoryAmount amount = new CategoryAmount();
                                // A category id that getFinancialCategory() resolves to null is
                                // dropped, so every CategoryAmount used below has a non-null
                                // category.
                                if ((amount.category = dbHelper.getFinancialCategory(cursor.getLong(cursor.getColumnIndex("idcatfinan")))) != null) {
                                    amount.amount = cursor.getDouble(cursor.getColumnIndex("vlr_lanc"));
                                    listaValores.add(amount);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
                ArrayList<BarEntry> entries = new ArrayList<>();
                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Integer> cores = new ArrayList<>();
                for (int i = 0; i < listaValores.size(); i++) {
                    CategoryAmount amount = listaValores.get(i);
                    // Math.abs makes a negative sum draw as a positive slice; the value is then
                    // passed through AppUtils.truncateDecimal with 2.
                    float val = (float) AppUtils.truncateDecimal(Math.abs(amount.amount), 2);
                    // x index i links entry i to label i in xVals and colour i in cores; the
                    // CategoryAmount is attached as data for the list rows.
                    entries.add(new BarEntry(val, i, amount));
                    xVals.add(amount.category.label);
                    // The category's rank field is used as the slice colour, and below as the
                    // row's colour swatch.
                    cores.add(Integer.valueOf(amount.category.rank));
                }
                // The pie set gets plain Entry copies of the bar entries, keeping value, x index
                // and the attached CategoryAmount.
                ArrayList<Entry> pieEntries = new ArrayList<>();
                Iterator<BarEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Entry entry = iterator.next();
                    Entry copy = new Entry(entry.getVal(), entry.getXIndex());
                    copy.setData(entry.getData());
                    pieEntries.add(copy);
                }
                PieDataSet set = new PieDataSet(pieEntries, "");
                set.setLabel(period.shortLabel());
                set.setSliceSpace(5.0f);
                set.setColors(cores);
                set.setValueTextSize(12.0f);
                set.setValueFormatter(new PercentValueFormatter(grafico));
                PieData pieData = new PieData(xVals, set);
                // Chart and view changes are posted to the UI thread, since they cannot run on the
                // worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.INVISIBLE);

                        // The chart is cleared first, so the previous period's slices do not
                        // remain before the new data is set.
                        FinanView4CatFinanceirasGrafico.this.pieChart.clear();
                        FinanView4CatFinanceirasGrafico.this.pieChart.setDescription("");
                        FinanView4CatFinanceirasGrafico.this.pieChart.setNoDataText(VMApp.getResourceString(R.string.sem_dados));
                        FinanView4CatFinanceirasGrafico.this.pieChart.setCenterText(VMApp.getResourceString(R.string.categorias));
                        FinanView4CatFinanceirasGrafico.this.pieChart.setTouchEnabled(true);
                        FinanView4CatFinanceirasGrafico.this.pieChart.setUsePercentValues(true);
                        FinanView4CatFinanceirasGrafico.this.pieChart.setDrawSliceText(false);

                        FinanView4CatFinanceirasGrafico.this.pieChart.setData(pieData);
                        FinanView4CatFinanceirasGrafico.this.pieChart.getLegend().setEnabled(false);
                        FinanView4CatFinanceirasGrafico.this.pieChart.postInvalidate();
                        LinearLayout llGrid = FinanView4CatFinanceirasGrafico.this.gridContainer;
                        // The list works on copies of the entries in a separate data set, so
                        // sorting and trimming it do not reorder the pie's own data set.
                        PieDataSet dataSet = (PieDataSet) pieData.getDataSets().get(0);
                        List<Entry> orderedEntries = new ArrayList<>();
                        for (int i = 0; i < dataSet.getYVals().size(); i++) {
                            orderedEntries.add(((Entry) dataSet.getYVals().get(i)).copy());
                        }
                        PieDataSet orderedDataSet = new PieDataSet(orderedEntries, dataSet.getLabel());
                        orderedDataSet.setColors(dataSet.getColors());
                        orderedDataSet.setSliceSpace(dataSet.getSliceSpace());
                        orderedDataSet.setSelectionShift(dataSet.getSelectionShift());
                        List<Entry> entries1 = orderedDataSet.getYVals();
                        // Entries are ordered by ValueComparator before trimming, so the kept rows
                        // are the first ten in that order.
                        Collections.sort(entries1, new ValueComparator(FinanView4CatFinanceirasGrafico.this));
                        // Keeps at most ten rows; for example, fifteen categories leave ten rows
                        // while the pie still draws fifteen slices.
                        while (entries1.size() > 10) {
                            entries1.remove(entries1.size() - 1);
                        }
                        // Old rows are removed first, so each refresh rebuilds the list from
                        // scratch.
                        llGrid.removeAllViews();
                        LinearLayout llLinha = null;
                        int j = 0;
                        for (Entry entry : entries1) {
                            if (j % 1 == 0) {
                                llLinha = new LinearLayout(FinanView4CatFinanceirasGrafico.this.getContext());
                                llLinha.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                                llGrid.addView(llLinha);
                            }
                            // Share of the data set's value sum; the (int) cast below drops the
                            // fraction, so 33.9 shows as "33%".
                            float perc = (entry.getVal() * 100.0f) / orderedDataSet.getYValueSum();
                            View linha = ((Activity) FinanView4CatFinanceirasGrafico.this.getContext()).getLayoutInflater().inflate(R.layout.row_entity_cat_finan_resumo, null);
                            ((TextView) linha.findViewById(R.id.txt_ds_cat)).setText(((CategoryAmount) entry.getData()).category.label);
                            ((TextView) linha.findViewById(R.id.txt_perc)).setText(((int) perc) + "%");
                            ((TextView) linha.findViewById(R.id.txt_valor)).setText(AppUtils.formatCurrency(((CategoryAmount) entry.getData()).amount));
                            ((TextView) linha.findViewById(R.id.txt_cor)).setBackgroundColor(((CategoryAmount) entry.getData()).category.rank);
                            // A row click opens the subcategory screen for that row's category
                            // with the account ids current when the row was built.
                            linha.setOnClickListener(FinanView4CatFinanceirasGrafico.this.new CategoryClickListener(getCategoryIds(), ((CategoryAmount) entry.getData()).category));
                            // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, with weight
                            // 0.2.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2, 0.2f);
                            lp.setMargins(15, 0, 15, 0);
                            linha.setLayoutParams(lp);
                            llLinha.addView(linha);
                            j++;
                        }
                        // setBlur() runs again after the new data is drawn, as it does after the
                        // fade-in in showPieChart().
                        setBlur(pieChartContainer);
                    }
                });
            }
        }).start();
    }

    /**
     * Observer callback. It reloads only while isVisible() is true and only for a null argument;
     * any non-null notification is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (isVisible()) {
            if (data != null) {
                return;
            }
            refresh();
        }
    }

    public FinanView4CatFinanceirasGrafico(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and wires the buttons. The one-argument constructor
     * leaves all view fields null.
     */
    public FinanView4CatFinanceirasGrafico(Context context, AttributeSet attributes) {
        super(context, attributes);
        viewId = 4;
        title = context.getString(R.string.despesas_por_categoria_grafico);
        iconRes = R.drawable.painel_categorias;
        order = 75;

        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. Inflating with
        // attachToRoot true puts the layout inside this view, so the findViewById calls below
        // resolve.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        layoutInflater.inflate(R.layout.finan_view_4_cat_finan_geral_grafico, this, true);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(backListener);
        // The back button starts hidden but keeps its space; showPieChart() sets it INVISIBLE
        // again.
        backButton.setVisibility(View.INVISIBLE);
        detailsButton = findViewById(R.id.btnDetails);
        detailsButton.setVisibility(View.GONE);
        filterButton = findViewById(R.id.btnFilter);
        filterButton.setOnClickListener(filterListener);
        categoriesButton = findViewById(R.id.btnCategorias);
        categoriesButton.setOnClickListener(categoriesListener);
        reportButton = findViewById(R.id.btnReport);
        reportButton.setOnClickListener(reportListener);
        showHideButton = findViewById(R.id.btnShowHide);
        showHideButton.setOnClickListener(showHideListener);
        pieChart = (PieChart) findViewById(R.id.chartPie);
        pieChartContainer = (LinearLayout) findViewById(R.id.llchartPie);
        pieChartSubContainer = (LinearLayout) findViewById(R.id.llchartPieSub);
        gridContainer = (LinearLayout) findViewById(R.id.llGrid);
        // The sub chart starts INVISIBLE (it keeps its space) until showPieChart() sets it to
        // GONE.
        pieChartSubContainer.setVisibility(View.INVISIBLE);
        blurView = findViewById(R.id.blurView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached so edits to categories elsewhere reach changeReceiver and
        // redraw the chart; a view that left its screen is unregistered below.
        BroadcastSender.getInstance(getContext()).registerReceiver(changeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS"));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so the receiver added in onAttachedToWindow cannot trigger
        // refresh() on a detached view.
        BroadcastSender.getInstance(getContext()).unregisterReceiver(changeReceiver);
        super.onDetachedFromWindow();
    }
}
