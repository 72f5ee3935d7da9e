/*
 * Shows a purchase-needs list: the logged-in user's products whose stock shortfall is nonzero,
 * with cost, sale and profit totals underneath. Filter chips in a FlowLayout each carry a label (a
 * column key) and a tag (the typed value). reloadItems collects the chips into the filters map and
 * starts LoadItemsTask, which builds and runs a SQL query on a background thread and fills the
 * adapter on the UI thread. A submitted search replaces the chip filters with a description
 * substring match. Sort column and direction are kept in preferences, and the menu can also export
 * the shown rows to a PDF.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;


import app.sales.db.DatabaseHelper;
import app.sales.db.ItemPricing;
import app.sales.db.Permissions;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.report.ReportExportTask;
import app.util.AppUtils;
import app.util.FileConstants;
import app.util.StockAdjuster;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields below are read by LoadItemsTask when it runs, so they must be set before any task is
 * started.
 */
public class HomeLstNecessCompraFragment extends AppCompatActivity
        implements SearchView.OnQueryTextListener{

    /**
     * Maps a chip label (for example "referencia" or "ds_mat") to its value with SQL escaping
     * applied. It is rebuilt from scratch by every reloadItems call.
     */
    public HashMap<String, String> filters = new HashMap<>();
    /**
     * Passed to AppUtils.valueIfEnabled for each product's cost, so it must be computed before the
     * first load.
     */
    public boolean showProfit;
    /**
     * When true, LoadItemsTask ignores the chip filters and matches only query against the product
     * description.
     */
    public boolean searching = false;
    public String query = "";
    public ItemAdapter adapter;
    /**
     * 0 reference, 1 description, 2 brand, 3 real stock, in the same order as the sort dialog's
     * options; sortDirection 0 means ascending and anything else descending.
     */
    public int sortOrder;
    public int sortDirection;
    public ListView listView;
    public FlowLayout flowLayout;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Creates a chip and appends it to flowLayout, so flowLayout must already be assigned.
     */
    public MenuButtonView addFilterButton(){
        MenuButtonView div = new MenuButtonView(HomeLstNecessCompraFragment.this);
        // Only the first chip, the "filter" menu created in onCreate, gets the filter icon; every
        // chip added later gets the overflow icon.
        div.setImageResurce(
                flowLayout.getChildCount()==0 ?
                        getResources().getDrawable(R.drawable.img_filtro) :
                        getResources().getDrawable(R.drawable.menu_overflow));
        flowLayout.addView(div);
        return div;
    }

    /**
     * Asks for a filter value for a chip and, on OK, stores it as the chip's tag and reloads. The
     * chip stays in the layout even if the dialog is cancelled; its tag then stays empty and
     * reloadItems skips it.
     */
    public void showEditDialog(final MenuButtonView button) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        builder.setTitle(button.getButtonText());

        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();

                        // Empty input leaves the caption and tag as they were and triggers no
                        // reload.
                        if(value.isEmpty()) return;

                        // The caption becomes "Label: value", but getButtonText is used again on
                        // the next edit, so repeated edits are built from the button's text as
                        // MenuButtonView returns it.
                        button.button.setText(String.format("%s: %s", button.getButtonText(), value));
                        button.tag = value;

                        reloadItems();
                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Rebuilds filters from the current chips, then starts a new LoadItemsTask. Each call starts
     * its own task, so several reloads in quick succession run several queries.
     */
    public final void reloadItems() {
        filters.clear();
        // Starts at 1 to skip the first chip, which opens the add-filter menu and carries no
        // value.
        for (int i = 1; i < flowLayout.getChildCount(); i++) {
            final MenuButtonView child = (MenuButtonView) flowLayout.getChildAt(i);
            // Chips that were added but never given a value contribute no filter.
            if (child.getTagText().equals("")) {
                continue;
            }

            filters.put(child.getLabel(), CommonUtils.escapeSql(child.getTagText()));
            // For these two labels the chip's caption/detail pair is stored as an extra entry next
            // to the label/tag pair.
            if ("DT_PEDIDO_INI".equals(child.getLabel())
                    || "DT_ENTREGA_INI".equals(child.getLabel())) {
                filters.put(child.getCaption(), child.getDetail());
            }
        }
        new LoadItemsTask().execute();
    }

    /**
     * Item ids 0 and 99 match the "select" and "delete" entries that popupListener adds to every
     * chip. Select reopens the value dialog, and delete removes the chip and reloads without it.
     */
    public MenuButtonView.OnMenuItemClickListener tipoListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0: //Selecionar
                    showEditDialog(view);
                    break;
                case 99: //Remover
                    flowLayout.removeView(view);
                    reloadItems();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener descricaoListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0: //Selecionar
                    showEditDialog(view);
                    break;
                case 99: //Remover
                    flowLayout.removeView(view);
                    reloadItems();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener marcaListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0: //Selecionar
                    showEditDialog(view);
                    break;
                case 99: //Remover
                    flowLayout.removeView(view);
                    reloadItems();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener referenciaListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0: //Selecionar
                    showEditDialog(view);
                    break;
                case 99: //Remover
                    flowLayout.removeView(view);
                    reloadItems();
                    break;
            }
        }
    };

    /**
     * Handles the first chip's menu: each option adds a chip whose label is the column key that
     * LoadItemsTask looks up in filters, then asks for its value at once.
     */
    public MenuButtonView.OnMenuItemClickListener popupListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView button, final MenuItem item) {

            switch (item.getItemId()) {
                case R.id.menu_referencia: {
                    // The chip is in the layout before the dialog opens, so it shows even if the
                    // user cancels.
                    MenuButtonView filterButton = addFilterButton();
                    filterButton.button.setText(VMApp.getResString(R.string.res_referencia_do_produto));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = referenciaListener;
                    filterButton.label = "referencia";
                    showEditDialog(filterButton);
                    break;
                }

                case R.id.menu_tipo: {
                    MenuButtonView filterButton = addFilterButton();
                    filterButton.button.setText(VMApp.getResString(R.string.tipo_do_produto));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = tipoListener;
                    filterButton.label = "tipo";
                    showEditDialog(filterButton);
                    break;
                }

                case R.id.menu_desc_produto: {
                    MenuButtonView filterButton = addFilterButton();
                    filterButton.button.setText(VMApp.getResString(R.string.desc_produto));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = descricaoListener;
                    filterButton.label = "ds_mat";
                    showEditDialog(filterButton);
                    break;
                }

                case R.id.menu_marca: {
                    MenuButtonView filterButton = addFilterButton();
                    filterButton.button.setText(VMApp.getResString(R.string.marca));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = marcaListener;
                    filterButton.label = "ds_marca";
                    showEditDialog(filterButton);
                    break;
                }
            }
        }
    };

    /**
     * Order matters. flowLayout is needed by addFilterButton, and showProfit, adapter and the
     * saved sort settings are all read by the LoadItemsTask that reloadItems starts at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_necess_compra_activity);

        flowLayout = findViewById(R.id.flowPanel);

        // Being the first child, this chip is skipped by the loop in reloadItems and serves only
        // to add new filters.
        MenuButtonView label = addFilterButton();
        label.button.setText(getString(R.string.filtrar));
        label.inflateMenu(R.menu.popup_add_filtro_necess_compra);
        label.listener = popupListener;

        // Profit data is used only when the setting is enabled and the user has the permission.
        showProfit = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO")
                && Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");

        adapter = new ItemAdapter(HomeLstNecessCompraFragment.this);
        listView = (ListView) findViewById(R.id.lvInventario);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row offers to open that product's edit screen, passing the product id
                // as "idmaterial".
                final ItemPricing item = adapter.getItem(position);
                if (item == null) return;
                new AlertDialog.Builder(HomeLstNecessCompraFragment.this)
                        .setTitle(VMApp.getResString(R.string.Produtos))
                        .setMessage(VMApp.getResString(R.string.deseja_abrir_o_cadastro_do_produto))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(HomeLstNecessCompraFragment.this.getApplicationContext(),
                                        HomeProdutoEdicaoActivity.class);
                                intent.putExtra("idmaterial", item.product.id);
                                HomeLstNecessCompraFragment.this.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        // Both preferences default to 0, which gives reference order, ascending, on first use.
        sortOrder = AppUtils.getIntPref(this, "#prod_ordem_necess_compra",
                0);
        sortDirection = AppUtils.getIntPref(this, "#prod_direcao_necess_compra",
                0);

        reloadItems();
    }

    /**
     * The constructor starts every total at zero. doInBackground adds to them per row, and
     * onPostExecute shows them, so a task instance carries the result of exactly one query.
     */
    public class LoadItemsTask extends AsyncTask<Void, Void, Void> {
        public BigDecimal totalCost, totalSales, profit;
        public final ArrayList<ItemPricing> items;

        public LoadItemsTask() {
            totalCost = totalSales = profit = BigDecimal.ZERO;
            items = new ArrayList<ItemPricing>();
        }

        @Override
        public Void doInBackground(Void[] params) {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            ArrayList<String> filterClauses = new ArrayList<String>();
            // This is the only placeholder in the query; it is bound to the logged-in user id in
            // selectionArgs.
            filterClauses.add("p.idusuario = ?");

            // A search takes priority over the chips: when searching, no chip filter is applied at
            // all.
            if (searching) {
                // %% turns into a literal %, so a query of "caf" gives p.ds_mat like '%caf%', a
                // substring match anywhere in the description.
                filterClauses.add(String.format(" p.ds_mat like '%%%s%%'\n", CommonUtils.escapeSql(query)));
            } else {
                // Chip filters are prefix matches: a reference of "12" gives p.referencia like
                // '12%'.
                if (filters.containsKey("referencia")) {
                    filterClauses.add(String.format(" p.referencia like '%s%%'\n", CommonUtils.escapeSql(filters.get("referencia").trim())));
                }
                if (filters.containsKey("ds_mat")) {
                    filterClauses.add(String.format(" p.ds_mat like '%s%%'\n", CommonUtils.escapeSql(filters.get("ds_mat").trim())));
                }
                if (filters.containsKey("tipo")) {
                    filterClauses.add(String.format(" p.tipo like '%s%%'\n", filters.get("tipo").trim()));
                }
                if (filters.containsKey("ds_marca")) {
                    filterClauses.add(String.format(" m.ds_marca like '%s%%'\n", filters.get("ds_marca").trim()));
                }
            }

            // Always has at least the user clause, so the WHERE is never empty; the clauses are
            // joined with "and".
            String whereClause = TextUtils.join(" and ", filterClauses);

            // Unknown sort orders fall back to no sort column
            String orderColumn = sortOrder == 0 ? " cast(p.referencia as integer) "
                    : sortOrder == 1 ? " p.ds_mat "
                    : sortOrder == 2 ? " ifnull(m.ds_marca, p.ds_marca) "
                    : sortOrder == 3 ? " p.estoque_real "
                    : "";
            // For example, sortOrder 1 with sortDirection 1 gives " order by  p.ds_mat  desc ".
            String orderClause = String.format(" order by %s %s ",
                    orderColumn, sortDirection == 0 ? "asc" : "desc");

            // The brand comes from the marcas table if the join finds one, otherwise from the
            // product's own ds_marca column. The rest of the product is loaded per row through
            // db.getProduct.
            String selectionClause = "select\n"
                    + " p.idmaterial, ifnull(m.ds_marca, p.ds_marca) "+
                    "as ds_marca\n"
                    + "from\n"
                    + " produtos p \n"
                    + " left join marcas m on m.idmarca = p.idmarca \n"
                    + "where "
                    + whereClause
                    + orderClause;

            String[] selectionArgs = new String[] {
                    String.valueOf(AppUtils.getLoggedUserId(HomeLstNecessCompraFragment.this)),
            };
            Cursor cursor = db.getReadableDatabase().rawQuery(selectionClause, selectionArgs);
            // If the cursor is null, the totals, including profit, stay at zero and the list is
            // emptied.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ItemPricing item = new ItemPricing();
                        // Each row triggers a separate product lookup by id.
                        item.product = db.getProduct(cursor.getLong(cursor.getColumnIndex("idmaterial")));

                        // The brand is stored in item.name, and a missing brand becomes an empty
                        // string so later display code gets no null.
                        item.name = cursor.getString(cursor.getColumnIndex("ds_marca"));
                        if (item.name == null)
                            item.name = "";

                        // The shortfall quantity is kept in item.listPrice. The minimum and
                        // maximum stock are copied into discountPrice and costPrice below, and
                        // these fields feed the list and the PDF export.
                        item.listPrice = (double) StockAdjuster.cappedShortfall(item.product.realStock, item.product.minStock,
                                item.product.maxStock);
                        // Inside a do-while, continue jumps to the moveToNext condition, so a
                        // zero-shortfall product is dropped without stopping the loop.
                        if (item.listPrice == 0) continue;

                        item.product.cost = AppUtils.valueIfEnabled(showProfit, item.product.cost);
                        item.discountPrice = item.product.minStock;
                        item.costPrice = item.product.maxStock;
                        // finalPrice is the shortfall times unit cost and maxPrice the shortfall
                        // times sale price, each rounded to 2 places. For example, 3 units at cost
                        // 2.50 and price 4.00 give 7.50 and 12.00.
                        item.finalPrice = AppUtils.round(item.listPrice * item.product.cost, 2);
                        item.maxPrice = AppUtils.round(item.listPrice * item.product.salePrice, 2);

                        // The totals are summed as BigDecimal from the rounded values. With the
                        // example above they grow by 7.50 and 12.00, adding 4.50 to profit.
                        totalCost = totalCost.add(BigDecimal.valueOf(item.finalPrice));
                        totalSales = totalSales.add(BigDecimal.valueOf(item.maxPrice));
                        items.add(item);
                    } while (cursor.moveToNext());
                }
                // Profit is taken once after the loop as total sales minus total cost.
                profit = totalSales.subtract(totalCost);
                cursor.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread: it replaces the adapter's contents with this task's rows and
            // writes the three totals as currency.
            adapter.clear();
            adapter.addAll(items);
            TextView calcProduct =  findViewById(R.id.txt_ness_compras_vlr_custo_total);
            calcProduct.setText(AppUtils.formatCurrency(totalCost.doubleValue()));
            calcProduct =  findViewById(R.id.txt_ness_compras_vlr_total);
            calcProduct.setText(AppUtils.formatCurrency(totalSales.doubleValue()));
            calcProduct =  findViewById(R.id.txt_ness_compras_vlr_lucro);
            calcProduct.setText(AppUtils.formatCurrency(profit.doubleValue()));

            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();

        mi.inflate(R.menu.menu_lst_necess_compra, menu);

        // Registering this activity as the query listener sends typing and submit events to
        // onQueryTextChange and onQueryTextSubmit.
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(VMApp.getResString(R.string.produto_3_dots));
        searchView.setOnQueryTextListener(this);

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_ordenar_necess_compras:
            // The saved values are read again so the dialog opens on the stored selection.
            sortOrder = AppUtils.getIntPref(this, "#prod_ordem_necess_compra",
                    0);
            sortDirection = AppUtils.getIntPref(this, "#prod_direcao_necess_compra",
                    0);

            SortOrderDialog2 sortOrderDialog
                    = new SortOrderDialog2(
                    HomeLstNecessCompraFragment.this,
                    new String[] {
                            VMApp.getResString(R.string.codigo),
                            VMApp.getResString(R.string.descricao),
                            VMApp.getResString(R.string.marca),
                            VMApp.getResString(R.string.Estoque)
                    },
                    sortOrder,sortDirection
            );
            sortOrderDialog.builder.setTitle(VMApp.getResString(R.string.ordenacao));
            // On confirm, the choice is kept in the fields and in preferences. The task is started
            // directly, so the filters map from the last reloadItems is used as it is.
            sortOrderDialog.listener = new StubClickListener() {
                @Override
                public void onClick(View v) {
                    sortOrder = selectedOrder;
                    sortDirection = selectedDirection;

                    AppUtils.putIntPref(HomeLstNecessCompraFragment.this,
                            "#prod_ordem_necess_compra", sortOrder);
                    AppUtils.putIntPref(HomeLstNecessCompraFragment.this,
                            "#prod_direcao_necess_compra", sortDirection);

                    new HomeLstNecessCompraFragment.LoadItemsTask().execute();
                }
            };
            sortOrderDialog.builder.show();
            break;


            case R.id.action_imprimir_necess_compra:
                // Copies the adapter's rows in their shown order, so the PDF follows the current
                // filters and sort.
                ArrayList<ItemPricing> items = new ArrayList<ItemPricing>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    ItemPricing row = adapter.getItem(i);
                    items.add(row);
                }

                try {
                    // The file is created in the shared directory before the export task starts
                    // writing into it; a failure to create it is only printed and nothing is
                    // exported.
                    File pdf = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                    try {
                        ReportExportTask task = new ReportExportTask(this, pdf, items);
                        task.execute();
                        System.gc();
                    } catch (Exception e) {
                        e.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.action_design_report_invent:
                Intent designReport = new Intent(getApplicationContext(), DesignReportActivity.class);
                // The report code is passed as a string extra under "report_code".
                designReport.putExtra("report_code", "2");
                startActivity(designReport);
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.query = "";
        this.searching = this.query.length() > 0;
        reloadItems();
        return false;
    }

    /**
     * A non-empty submitted text turns searching on; an empty one turns it off and restores the
     * chip filters. Returning false leaves the SearchView's default submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        this.searching =this.query.length() > 0;
        reloadItems();
        return false;
    }
}
