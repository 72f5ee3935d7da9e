/*
 * Shows a list of sold product lines from the local SQLite database, with totals, and lets the
 * user narrow it by month, by a set of filter buttons, or by a product-name search. User actions
 * (month arrows, filter buttons, search view, sort dialog) change shared state on the activity:
 * the filters map, searchText/useTextSearch and sortField/sortDirection. They then call
 * reloadProducts, which rebuilds the filters map from the filter panel and starts a SalesLoadTask.
 * That task builds and runs one SQL query in the background, sums the totals, and in onPostExecute
 * replaces the adapter contents and fills the total labels. The month navigator has to exist
 * before the first reload, because an empty filter set falls back to its start and end dates.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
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

import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.SoldProductAdapter;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.ProductItem;
import app.dialogs.CompanySearchDialog;
import app.dialogs.ShareOptionsDialog;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.ProductSoldMenuCallback;
import app.report.ProdutosRefreshClickListener;
import app.report.ProdutosVendidosExporter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Activity that acts as its own SearchView listener; onQueryTextSubmit and onQueryTextChange both
 * feed searchText and useTextSearch into the next load.
 */
public class HomeLstProdutosVendidosFragment extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Filter key to value map that reloadProducts rebuilds from the filter buttons; SalesLoadTask
     * reads it off the UI thread to build the WHERE clause. Keys are the button labels, such as
     * "ds_marca", "idempresa" or "DT_PEDIDO_INI", plus "DT_PEDIDO_FIM"/"DT_ENTREGA_FIM" for date
     * ranges.
     */
    public HashMap<String, String> filters = new HashMap<>();
    public View nextMonthButton;
    public View prevMonthButton;
    public TextView monthText;
    public FlowLayout filterPanel;
    public SoldProductAdapter productAdapter;
    /**
     * Index into the sort dialog's column list (0 customer name through 9 total value), mapped to
     * an ORDER BY expression in SalesLoadTask; any value outside 0..9 falls to the description
     * sort.
     */
    public int sortField;
    /**
     * 0 sorts ascending; any other value sorts descending.
     */
    public int sortDirection;
    public ListView productList;
    /**
     * When true, SalesLoadTask ignores every filter button and the month range and matches only
     * searchText against the product description.
     */
    public boolean useTextSearch = false;
    public String searchText = "";
    public MonthClickListener monthClickListener = new MonthClickListener();
    public boolean showProfit;
    /**
     * Supplies the default date range used when no filter button holds a value, and the label
     * shown in monthText.
     */
    public MonthPeriod monthNavigator;
    /**
     * Handles the "+ filter" button's menu. Each case adds a new filter button whose popup has
     * item 0 (select) and item 99 (delete) and gets the matching per-filter listener. The label
     * becomes the key in the filters map, and date buttons also get a caption used as the end-date
     * key. Then the value editor opens at once, so the user sets the value right after choosing
     * the filter type.
     */
    public MenuButtonView.OnMenuItemClickListener mainMenuListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            MenuButtonView newButton;
            switch (item.getItemId()) {
                case R.id.menu_empresa:
                    newButton = addFilterButton();
                    newButton.button.setText(getString(R.string.empresa_1));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = companyListener;
                    newButton.label = "idempresa";

                    // The company filter value is chosen through a search dialog; the callback
                    // gets the new button so it can store the chosen company on it.
                    new CompanySearchDialog(HomeLstProdutosVendidosFragment.this,
                            "",
                            new ProductSoldMenuCallback(HomeLstProdutosVendidosFragment.this, newButton))
                            .show();
                    break;

                case R.id.menu_marca:
                    newButton = addFilterButton();
                    newButton.button.setText(VMApp.getResourceString(R.string.marca));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = brandListener;
                    newButton.label = "ds_marca";
                    showTextInputDialog(newButton);
                    break;

                case R.id.menu_tipo:
                    newButton = addFilterButton();
                    newButton.button.setText(VMApp.getResourceString(R.string.tipo_do_produto));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = typeListener;
                    newButton.label = "tipo";
                    showTextInputDialog(newButton);
                    break;

                case R.id.menu_desc_produto:
                    newButton = addFilterButton();
                    newButton.button.setText(VMApp.getResourceString(R.string.desc_produto));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = descriptionListener;
                    newButton.label = "ds_mat";
                    showTextInputDialog(newButton);
                    break;

                case R.id.menu_classificacao:
                    newButton = addFilterButton();
                    newButton.button.setText(VMApp.getResourceString(R.string.classificacao_do_produto));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = classificationListener;
                    newButton.label = "ds_classif";
                    showTextInputDialog(newButton);
                    break;

                case R.id.menu_categoria:
                    newButton = addFilterButton();
                    newButton.button.setText(VMApp.getResourceString(R.string.categoria_do_produto));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = categoryListener;
                    newButton.label = "ds_cat";
                    showTextInputDialog(newButton);
                    break;

                case R.id.menu_referencia:
                    newButton = addFilterButton();
                    newButton.button.setText(VMApp.getResourceString(R.string.res_referencia_do_produto));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = referenceListener;
                    newButton.label = "referencia";
                    showTextInputDialog(newButton);
                    break;

                // Both date filters keep their start key in label and their end key in caption;
                // reloadProducts reads caption only for these two labels.
                case R.id.menu_dt_movimento:
                    newButton = addFilterButton();
                    newButton.button.setText(getString(R.string.emissao_1));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = emissionDateListener;
                    newButton.label = "DT_PEDIDO_INI";
                    newButton.caption = "DT_PEDIDO_FIM";
                    showDateRangePicker(newButton);
                    break;

                case R.id.menu_dt_entrega:
                    newButton = addFilterButton();
                    newButton.button.setText(VMApp.getResourceString(R.string.entrega));
                    newButton.inflateMenu(R.menu.menu_filtro);
                    newButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    newButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    newButton.listener = deliveryDateListener;
                    newButton.label = "DT_ENTREGA_INI";
                    newButton.caption = "DT_ENTREGA_FIM";
                    showDateRangePicker(newButton);
                    break;
            }
        }
    };
    /**
     * Per-filter popup handler. Item 0 reopens the date range picker for this button; item 99
     * removes the button from the panel and reloads, so its condition drops out of the next query.
     */
    public MenuButtonView.OnMenuItemClickListener emissionDateListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showDateRangePicker(menuButtonView);
                    break;
                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;

            }
        }
    };
    public MenuButtonView.OnMenuItemClickListener deliveryDateListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showDateRangePicker(menuButtonView);
                    break;
                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;

            }
        }
    };
    /**
     * Item 0 reopens the company search for this same button instead of a text prompt; item 99
     * removes the filter and reloads.
     */
    public MenuButtonView.OnMenuItemClickListener companyListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    new CompanySearchDialog(HomeLstProdutosVendidosFragment.this,
                            "",
                            new ProductSoldMenuCallback(HomeLstProdutosVendidosFragment.this, menuButtonView))
                            .show();
                    break;

                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;
            }
        }
    };
    /**
     * The text filter handlers below all work the same way: item 0 prompts again for this button's
     * value and item 99 removes the button and reloads. Each is set up as its own instance.
     */
    public MenuButtonView.OnMenuItemClickListener referenceListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showTextInputDialog(menuButtonView);
                    break;

                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener descriptionListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showTextInputDialog(menuButtonView);
                    break;
                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;

            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener typeListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showTextInputDialog(menuButtonView);
                    break;
                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;

            }

        }
    };
    public MenuButtonView.OnMenuItemClickListener categoryListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showTextInputDialog(menuButtonView);
                    break;
                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener classificationListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showTextInputDialog(menuButtonView);
                    break;

                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;

            }
        }
    };
    public MenuButtonView.OnMenuItemClickListener brandListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButtonView, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showTextInputDialog(menuButtonView);
                    break;
                case 99:
                    filterPanel.removeView(menuButtonView);
                    reloadProducts();
                    break;
            }
        }
    };

    /**
     * Creates a filter button and appends it to the panel. Only the first child, the "+ filter"
     * button made in onCreate, gets the filter icon; every later button gets the overflow icon.
     * Returns the button so the caller can set its text, menu, listener and keys.
     */
    public MenuButtonView addFilterButton() {
        MenuButtonView newButton = new MenuButtonView(this);
        if (filterPanel.getChildCount() == 0)
            newButton.setImageResurce(getResources().getDrawable(R.drawable.img_filtro));
        else
            newButton.setImageResurce(getResources().getDrawable(R.drawable.menu_overflow));
        filterPanel.addView(newButton);

        return newButton;
    }

    /**
     * Rebuilds the filters map from scratch from the current buttons and then starts a new
     * background load. Any filter removed from the panel is therefore gone from the next query.
     */
    public final void reloadProducts() {
        this.filters.clear();

        // Index 0 is the "+ filter" button, which holds no filter value. This relies on onCreate
        // adding that button first.
        for (int i = 1; i < filterPanel.getChildCount(); i++) {  // Ignore the first button ([+FILTRAR]).
            MenuButtonView btn = (MenuButtonView) filterPanel.getChildAt(i);
            // A button with empty tag text is skipped, for example a text filter whose prompt was
            // cancelled or confirmed empty. It stays visible but adds no condition.
            if (!btn.getTagText().equals("")) {

                this.filters.put(btn.getLabel(), btn.getTagText());
                // Date buttons hold two values: tag text is the start date under label, detail is
                // the end date under caption. For an emission filter this gives DT_PEDIDO_INI and
                // DT_PEDIDO_FIM.
                if ("DT_PEDIDO_INI".equals(btn.getLabel()) || "DT_ENTREGA_INI".equals(btn.getLabel())) {
                    this.filters.put(btn.getCaption(), btn.getDetail());
                }
            }
        }

        // With no active filter, the query is limited to the navigator's month. Once any filter
        // holds a value the month range is no longer applied, and the month arrows only change the
        // label until the filters are removed.
        if (this.filters.size() == 0) {
            this.filters.put("DT_PEDIDO_INI", monthNavigator.getStartDate().toDateString());
            this.filters.put("DT_PEDIDO_FIM", monthNavigator.getEndDate().toDateString());
        }

        // A new task is created each time, because an AsyncTask instance can run only once. Its
        // totals therefore start at zero on every load.
        new SalesLoadTask().execute(new String[0]);
    }

    /**
     * Opens a date range dialog for a date filter button. On confirm it stores the range on the
     * button and reloads.
     */
    public void showDateRangePicker(final MenuButtonView btn) {
        // The dialog always starts on the current calendar month, not on the button's previous
        // range or the navigator's month.
        AppDate initialTime = AppUtils2.firstDayOfMonth();
        AppDate finalTime = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

        DateFilterDialog dialog = new DateFilterDialog(this);

        // The title comes from the button's base caption, so the dialog names the filter being
        // edited.
        dialog.dialog.setTitle(btn.getButtonText());
        dialog.setDateRange(initialTime.date, finalTime.date);
        dialog.dateRangeListener = new DateRangeListener() {
            @Override
            public void onDateRangeChanged(View view, Date initialTime, Date finalTime) {
                // The visible text uses the localized dd_mm_yyyy pattern from resources, while tag
                // and detail below keep yyyy-MM-dd for the SQL strftime comparison.
                btn.button.setText(String.format("%s: %s - %s", btn.getButtonText(),
                        new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy),
                                Locale.getDefault()).format(initialTime),
                        new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy),
                                Locale.getDefault()).format(finalTime)));

                // A null date or a formatting failure leaves an empty string. An empty start date
                // makes reloadProducts skip this button entirely.
                String str_inicial_time = "";
                String str_final_time = "";
                try {
                    if (initialTime != null) {
                        str_inicial_time = DateFormat.format("yyyy-MM-dd", initialTime).toString();
                    }
                } catch (Exception e) {
                }

                try {
                    if (finalTime != null) {
                        str_final_time = DateFormat.format("yyyy-MM-dd", finalTime).toString();
                    }
                } catch (Exception e) {
                }
                // tag holds the start and detail the end; reloadProducts maps them to label and
                // caption.
                btn.tag = str_inicial_time;
                btn.detail = str_final_time;
                reloadProducts();
            }
        };

        dialog.dialog.show();
    }

    /**
     * Prompts for a free-text filter value for a text filter button, stores it as the button's tag
     * and reloads.
     */
    public void showTextInputDialog(final MenuButtonView btn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(btn.getButtonText());

        final EditText input = new EditText(this);

        builder.setView(input);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // An empty entry returns without touching the button, so an earlier value, if any,
                // stays in force and no reload happens.
                if (value.isEmpty()) {
                    return;
                }

                btn.button.setText(String.format("%s: %s", btn.getButtonText(), value));
                // The raw text is stored untrimmed; SalesLoadTask trims it before binding.
                btn.tag = value;
                reloadProducts();
            }
        });

        // Cancel does nothing. A newly added button stays in the panel with empty tag text and
        // contributes no condition.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.show();
    }

    /**
     * Builds the screen and starts the first load. The "+ filter" button must be added before any
     * other filter button, and monthNavigator must be set before reloadProducts, which reads it
     * when the filter set is empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_produtos_vendidos_activity);

        prevMonthButton = findViewById(R.id.img_mes_left);
        monthText = (TextView) findViewById(R.id.txt_mes);
        nextMonthButton = findViewById(R.id.img_mes_right);

        filterPanel = (FlowLayout) findViewById(R.id.flowPanel);
        // This first child is the menu that creates every other filter button; reloadProducts
        // skips it by index.
        MenuButtonView btnFilter = addFilterButton();
        btnFilter.button.setText(getString(R.string.filtrar));
        btnFilter.inflateMenu(R.menu.popup_add_filtro_produtos_vendidos);
        btnFilter.listener = mainMenuListener;

        // showProfit decides whether cost, unit cost and profit are passed through valueIfEnabled
        // as enabled when rows are read. The value in effect is the one assigned on the next line.
        this.showProfit = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO");
        this.showProfit = Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");

        productAdapter = new SoldProductAdapter(this);
        productList = (ListView) findViewById(R.id.lvProdutosVendidos);
        // Tapping a row shows a two-choice dialog. Choice 0 opens the product editor with the
        // row's idmaterial; any other choice opens the order screen with the row's idpedido.
        productList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A null item is ignored so the dialog never opens without a product.
                final ProductItem product = productAdapter.getItem(position);

                if (product == null) return;

                String[] items = new String[]{
                        VMApp.getResourceString(R.string.cadastro_de_produtos),
                        VMApp.getResourceString(R.string.venda),
                };

                new AlertDialog.Builder(HomeLstProdutosVendidosFragment.this)

                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) {
                                    Intent intent = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);
                                    intent.putExtra("idmaterial", product.productId);
                                    startActivity(intent);
                                } else {
                                    Intent intent = AppUtils.createOrderIntent(getApplicationContext());
                                    intent.putExtra("idpedido", product.orderId);
                                    startActivity(intent);
                                }

                                // The choice dialog closes after launching either screen.
                                dialog.dismiss();
                            }
                        })
                        .setTitle(VMApp.getResourceString(R.string.opcoes))
                        .setNegativeButton(android.R.string.no, null)

                        .show();
            }
        });

        // Sort column and direction persist in preferences, so the last chosen order applies on
        // the next start; both default to 0 (customer name, ascending).
        sortField = AppUtils.getIntPref(this,
                "#prod_ordem_produtos_vendidos", 0);
        sortDirection = AppUtils.getIntPref(this,
                "#prod_direcao_produtos_vendendidos", 0);

        new AccountLoader("");
        // The navigator's range feeds the default date filter and its label is shown between the
        // arrows.
        this.monthNavigator = new MonthPeriod(2);
        prevMonthButton.setOnClickListener(monthClickListener);
        nextMonthButton.setOnClickListener(monthClickListener);
        monthText.setText(monthNavigator.formatLabel());
        // The month label's click listener is built around the same MonthClickListener.
        monthText.setOnClickListener(new ProdutosRefreshClickListener(monthClickListener));

        reloadProducts();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchText = query;
        useTextSearch = query.length() > 0;
        reloadProducts();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lst_vendas_por_produto, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setQueryHint(VMApp.getResourceString(R.string.produto_3_dots));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_design_report_produtos_vendidos) {
            Intent intent = new Intent(getApplicationContext(), DesignReportActivity.class);
            intent.putExtra("report_code", "3");
            startActivity(intent);

            return true;
        } else if (id == R.id.action_ordenar_produtos_vendidos) {
            // Preferences are read again before the dialog opens, so the dialog shows the stored
            // choice.
            sortField = AppUtils.getIntPref(this,
                    "#prod_ordem_produtos_vendidos", 0);
            sortDirection = AppUtils.getIntPref(this,
                    "#prod_direcao_produtos_vendendidos", 0);

            SortOrderDialog2 dialog = new SortOrderDialog2(
                    this,
                    new String[]{
                            VMApp.getResourceString(R.string.nome_do_cliente),
                            VMApp.getResourceString(R.string.codigo_do_produto),
                            VMApp.getResourceString(R.string.descricao_do_produto1),
                            VMApp.getResourceString(R.string.marca),
                            VMApp.getResourceString(R.string.qtde_vendida),
                            VMApp.getResourceString(R.string.vlr_unit),
                            VMApp.getResourceString(R.string.vlr_custo),
                            VMApp.getResourceString(R.string.vlr_lucro),
                            VMApp.getResourceString(R.string.vlr_comissao),
                            VMApp.getResourceString(R.string.vlr_total),
                    },
                    sortField, sortDirection
            );
            dialog.builder.setTitle(VMApp.getResourceString(R.string.ordenacao));
            dialog.listener = new StubClickListener() {
                @Override
                public void onClick(View view) {
                    // selectedField and selectedDirection come from the listener's inherited
                    // state. They are saved first so the order survives a restart, then a load
                    // runs directly with the filters map from the last reload.
                    sortField = selectedField;
                    sortDirection = selectedDirection;
                    AppUtils.putIntPref(HomeLstProdutosVendidosFragment.this,
                            "#prod_ordem_produtos_vendidos", sortField);
                    AppUtils.putIntPref(HomeLstProdutosVendidosFragment.this,
                            "#prod_direcao_produtos_vendendidos", sortDirection);
                    new SalesLoadTask().execute(new String[0]);
                }
            };
            dialog.builder.show();
        } else if (id == R.id.action_imprimir_produtos_vendidos) {

            // Exports exactly the rows now in the adapter, in their displayed order, so the export
            // matches the current filters and sort.
            ArrayList<ProductItem> aProd = new ArrayList<ProductItem>();
            for (int i = 0; i < productAdapter.getCount(); i++) {
                aProd.add(productAdapter.getItem(i));
            }

            ProdutosVendidosExporter pExportar = new ProdutosVendidosExporter(this, aProd, this);

            ShareOptionsDialog dialog = new ShareOptionsDialog(this, pExportar);

            dialog.options = 127;

            dialog.showOptions();
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String str_search = "";
        searchText = str_search;
        useTextSearch = str_search.length() > 0;
        reloadProducts();
        return false;
    }

    public static final int DEFAULT_FLAG = 0;

    /**
     * Moves the month navigator and reloads. A click on nextMonthButton advances one period; a
     * click on any other view goes back one. The label is updated before the reload so it matches
     * the default range used when no filter is active.
     */
    public class MonthClickListener implements View.OnClickListener {
        public final HomeLstProdutosVendidosFragment fragment = HomeLstProdutosVendidosFragment.this;
        @Override
        public void onClick(View v) {
            if (v == nextMonthButton) {
                monthNavigator.next();
            } else {
                monthNavigator.previous();
            }

            monthText.setText(monthNavigator.formatLabel());
            reloadProducts();
        }
    }

    /**
     * Loads one result set. doInBackground builds and runs the query and fills buffer and the
     * totals off the UI thread; onPostExecute publishes them on the UI thread. It reads the
     * activity's filters, search and sort fields when it runs, not when it is created.
     */
    public class SalesLoadTask extends AsyncTask {
        /**
         * Running sums over all loaded rows, built with BigDecimal.valueOf on each row's double
         * value. totalAmount sums quantity and totalProducts sums quantity times units per
         * package.
         */
        public BigDecimal totalOrderAmount = BigDecimal.ZERO,
                totalAmount = BigDecimal.ZERO,
                totalProducts = BigDecimal.ZERO,
                totalGrossWeight = BigDecimal.ZERO,
                totalNetWeight = BigDecimal.ZERO,
                totalCost = BigDecimal.ZERO,
                totalResult = BigDecimal.ZERO,
                totalCommission = BigDecimal.ZERO;


        /**
         * Rows collected in the background and handed to the adapter in onPostExecute.
         */
        public final ArrayList<ProductItem> buffer = new ArrayList<>();

        @Override
        public Object doInBackground(Object[] params) {
            String sql;

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
            ArrayList<String> whereConditions = new ArrayList<String>();
            ArrayList<String> whereArgs = new ArrayList<String>();
            // These three conditions are always present, so the joined WHERE is never empty. Lines
            // are limited to the logged-in user, to orders whose type is 'P' or null, and to
            // orders whose status is not 'CA' (a null status counts as not cancelled).
            whereConditions.add("ped.idusuario = ?");
            whereArgs.add(String.valueOf(AppUtils.getLoggedUserId(HomeLstProdutosVendidosFragment.this)));
            whereConditions.add("ifnull(ped.tipo_ped, 'P') = 'P'");
            whereConditions.add("ifnull(ped.status_ped, '') <> 'CA'");

            // Text search and the filters are exclusive: with useTextSearch only the description
            // contains-match is added, and no date range at all, not even the month default.
            if (useTextSearch) {
                // The argument is wrapped in '%' on both sides, so "caf" matches any description
                // containing "caf".
                whereConditions.add(" prod.ds_mat like '%' || ? || '%'\n");
                whereArgs.add(searchText);
            } else {
                // reloadProducts always puts the start and end keys together, so the FIM lookup is
                // present whenever INI is.
                if (filters.containsKey("DT_PEDIDO_INI")) {
                    // Both the stored date, cut to its first 11 characters, and the bound
                    // arguments are turned into epoch seconds with strftime('%s'). BETWEEN then
                    // includes both ends.
                    whereConditions.add(" strftime('%s', substr(ped.dt_pedido,1,11))  between  strftime('%s', ?)  and strftime('%s', ?)\n");
                    whereArgs.add(String.valueOf(filters.get("DT_PEDIDO_INI")));
                    whereArgs.add(String.valueOf(filters.get("DT_PEDIDO_FIM")));
                }

                if (filters.containsKey("DT_ENTREGA_INI")) {
                    whereConditions.add(" strftime('%s', substr(ped.dt_entrega,1,11))  between  strftime('%s', ?)  and strftime('%s', ?)\n");
                    whereArgs.add(String.valueOf(filters.get("DT_ENTREGA_INI")));
                    whereArgs.add(String.valueOf(filters.get("DT_ENTREGA_FIM")));
                }

                if (filters.containsKey("idempresa")) {
                    whereConditions.add(" e.idempresa = ?\n");
                    whereArgs.add(String.valueOf(filters.get("idempresa")));
                }

                // Reference uses LIKE with no wildcard added, so it matches the whole value
                // (case-insensitive for ASCII) unless the user types '%' or '_'. The filters below
                // add a trailing '%' and match by prefix.
                if (filters.containsKey("referencia")) {
                    whereConditions.add(" prod.referencia like ?\n");
                    whereArgs.add(filters.get("referencia").trim());
                }

                // Prefix match on the trimmed value: "abc " becomes "abc", bound into "like 'abc'
                // || '%'", so it matches "abcde" but not "xabc".
                if (filters.containsKey("ds_mat")) {
                    whereConditions.add(" prod.ds_mat like ? || '%'\n");
                    whereArgs.add(filters.get("ds_mat").trim());
                }

                if (filters.containsKey("tipo")) {
                    whereConditions.add(" prod.tipo like ? || '%'\n");
                    whereArgs.add(filters.get("tipo").trim());
                }

                if (filters.containsKey("ds_cat")) {
                    whereConditions.add(" c.ds_cat like ? || '%'\n");
                    whereArgs.add(filters.get("ds_cat").trim());
                }

                if (filters.containsKey("ds_classif")) {
                    whereConditions.add(" s.ds_classif like ? || '%'\n");
                    whereArgs.add(filters.get("ds_classif").trim());
                }

                if (filters.containsKey("ds_marca")) {
                    whereConditions.add(" m.ds_marca like ? || '%'\n");
                    whereArgs.add(filters.get("ds_marca").trim());
                }

            }

            // Example: a single brand filter gives "ped.idusuario = ? and ifnull(...) = 'P' and
            // ifnull(...) <> 'CA' and m.ds_marca like ? || '%'" with two arguments.
            String where = TextUtils.join(" and ", whereConditions);

            String orderBy = "";
            String orderByField;
            // Maps the sort dialog's index to a column. Reference is cast to integer so "10" sorts
            // after "9"; brand falls back to the product's own brand text when no brand row joins.
            switch (sortField) {
                case 0:
                    orderByField = " e.nome ";
                    break;
                case 1:
                    orderByField = " cast(prod.referencia as integer) ";
                    break;

                // The default label sits on case 2, so any unknown sortField sorts by description.
                default:
                case 2:
                    orderByField = " prod.ds_mat ";
                    break;

                case 3:
                    orderByField = " ifnull(m.ds_marca, prod.ds_marca) ";
                    break;

                case 4:
                    orderByField = " ite.qtde ";
                    break;

                case 5:
                    orderByField = " ite.vlr_unit ";
                    break;

                case 6:
                    orderByField = " ite.vlr_custo ";
                    break;

                case 7:
                    orderByField = " ite.vlr_lucro ";
                    break;

                case 8:
                    orderByField = " ite.vlr_comissao ";
                    break;

                case 9:
                    orderByField = " ite.vlr_final ";
                    break;
            }

            // Example: sortField 4 with sortDirection 1 gives " order by  ite.qtde  desc ".
            orderBy += String.format(" order by %s %s ",
                    orderByField, sortDirection == 0 ? "asc" : "desc");

            sql = "";
            // Weights and unit count are multiplied by the line quantity here; for example, qtde 3
            // with peso_bruto 0.5 gives 1.5. vlr_desc adds the line discount and the order-wide
            // discount.
            sql = sql + " select\n" + "\tite.idpedido, ite.idmaterial, ped.idempresa, prod.ds_mat, prod.referencia, prod.ds_mat, prod.idum, ifnull(m.ds_marca, prod.ds_marca) as ds_marca,  prod.idimg_padrao, ped.nro_pedido, ped.dt_pedido, (ite.qtde * prod.peso_bruto) as peso_bruto, (ite.qtde * prod.peso_liq) as peso_liq, (ite.qtde * prod.qtde_unid) qtde_unid, ite.qtde, ite.vlr_unit, ite.vlr_bruto, (ite.vlr_desc + ite.vlr_desc_geral) vlr_desc, ite.vlr_custo_unit, ite.vlr_custo, ite.vlr_lucro, ite.vlr_comissao, ite.vlr_final\n" + " from\n" + "\tpedidos_itens ite\n";
            // Left joins keep order lines even when the product, order, classification or category
            // row is missing. The missing columns then come back null, which getLong/getDouble
            // read as 0.
            sql = sql + "\tleft join produtos prod on prod.idmaterial = ite.idmaterial\n" + "\tleft join pedidos ped on ped.idpedido = ite.idpedido\n" + "\tleft join classificacoes s on s.idclassif = prod.idclassif\n" + "\tleft join categorias c on c.idcategoria = prod.idcategoria\n";
            sql += "\tleft join empresas e on e.idempresa = ped.idempresa\n";
            sql += "   left join marcas m on m.idmarca = prod.idmarca \n";
            sql += " where\n";
            sql += where;
            sql += orderBy;

            // The arguments are bound positionally from whereArgs, in the order the conditions
            // were added.
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    sql,
                    whereArgs.toArray(new String[0])
            );

            // Caches company lookups by id for this load, so each company is fetched once however
            // many lines share it. A null lookup result is cached too and is not retried.
            LinkedHashMap<Long, Company2> buffer2 = new LinkedHashMap<>();

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ProductItem prodVend = new ProductItem();
                        prodVend.productId = c.getLong(c.getColumnIndex("idmaterial"));
                        prodVend.reference = c.getString(c.getColumnIndex("referencia"));
                        prodVend.description = c.getString(c.getColumnIndex("ds_mat"));
                        prodVend.unit = c.getString(c.getColumnIndex("idum"));
                        prodVend.brand = c.getString(c.getColumnIndex("ds_marca"));
                        prodVend.photoId = c.getLong(c.getColumnIndex("idimg_padrao"));
                        long idEmpresa = c.getLong(c.getColumnIndex("idempresa"));
                        if (buffer2.containsKey(idEmpresa) == false) {
                            buffer2.put(idEmpresa, dbHelper.getEmpresa(idEmpresa));
                        }
                        prodVend.customer = buffer2.get(idEmpresa);

                        // Rows whose company is not found get an empty Company2, so later code can
                        // read the customer without a null check.
                        if (prodVend.customer == null) prodVend.customer = new Company2();

                        prodVend.orderId = c.getLong(c.getColumnIndex("idpedido"));
                        prodVend.orderNumber = c.getString(c.getColumnIndex("nro_pedido"));
                        prodVend.date.setFromAnyFormat(c.getString(c.getColumnIndex("dt_pedido")));
                        prodVend.quantity = c.getDouble(c.getColumnIndex("qtde"));
                        prodVend.unitPrice = c.getDouble(c.getColumnIndex("vlr_unit"));
                        prodVend.grossValue = c.getDouble(c.getColumnIndex("vlr_bruto"));
                        prodVend.discountValue = c.getDouble(c.getColumnIndex("vlr_desc"));
                        // Unit cost, cost and profit go through valueIfEnabled with showProfit.
                        // These same values are then summed into the cost and profit totals.
                        prodVend.unitCost = AppUtils.valueIfEnabled(showProfit, c.getDouble(c.getColumnIndex("vlr_custo_unit")));
                        prodVend.costValue = AppUtils.valueIfEnabled(showProfit, c.getDouble(c.getColumnIndex("vlr_custo")));
                        prodVend.profitValue = AppUtils.valueIfEnabled(showProfit, c.getDouble(c.getColumnIndex("vlr_lucro")));
                        prodVend.commissionValue = c.getDouble(c.getColumnIndex("vlr_comissao"));
                        prodVend.finalValue = c.getDouble(c.getColumnIndex("vlr_final"));
                        prodVend.grossWeight = c.getDouble(c.getColumnIndex("peso_bruto"));
                        prodVend.netWeight = c.getDouble(c.getColumnIndex("peso_liq"));
                        prodVend.units = c.getDouble(c.getColumnIndex("qtde_unid"));
                        // Each total is the sum of the per-row values just read, so the totals
                        // always match the rows placed in buffer.
                        totalOrderAmount = totalOrderAmount.add(BigDecimal.valueOf(prodVend.finalValue));
                        totalCost = totalCost.add(BigDecimal.valueOf(prodVend.costValue));
                        totalResult = totalResult.add(BigDecimal.valueOf(prodVend.profitValue));
                        totalCommission = totalCommission.add(BigDecimal.valueOf(prodVend.commissionValue));
                        totalAmount = totalAmount.add(BigDecimal.valueOf(prodVend.quantity));
                        totalProducts = totalProducts.add(BigDecimal.valueOf(prodVend.units));
                        totalGrossWeight = totalGrossWeight.add(BigDecimal.valueOf(prodVend.grossWeight));
                        totalNetWeight = totalNetWeight.add(BigDecimal.valueOf(prodVend.netWeight));
                        buffer.add(prodVend);
                    } while (c.moveToNext());
                }
                c.close();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The list is cleared and refilled in one step, so rows from an earlier load never mix
            // with the new ones.
            productAdapter.clear();
            productAdapter.addAll(buffer);

            TextView labelTotalAmount = (TextView) findViewById(R.id.txt_produtos_totais_qtde_produtos);
            labelTotalAmount.setText(AppUtils.formatWithPattern(totalAmount.doubleValue(), "#,###,###.###"));

            TextView labelTotalGrossWeight = (TextView) findViewById(R.id.txt_produtos_totais_peso_bru);
            labelTotalGrossWeight.setText(AppUtils.formatWithPattern(totalGrossWeight.doubleValue(), "#,###,###.####"));

            TextView labelTotalNetWeight = (TextView) findViewById(R.id.txt_produtos_totais_peso_liq);
            labelTotalNetWeight.setText(AppUtils.formatWithPattern(totalNetWeight.doubleValue(), "#,###,###.####"));

            TextView labelTotalPrice = (TextView) findViewById(R.id.txt_produtos_totais_vlr_produtos);
            labelTotalPrice.setText(AppUtils.formatCurrency(totalOrderAmount.doubleValue()));

            TextView labelTotalCost = (TextView) findViewById(R.id.txt_produtos_totais_vlr_custos);
            labelTotalCost.setText(AppUtils.formatCurrency(totalCost.doubleValue()));

            TextView labelTotalResult = (TextView) findViewById(R.id.txt_produtos_totais_vlr_lucros);
            labelTotalResult.setText(AppUtils.formatCurrency(totalResult.doubleValue()));

            TextView labelTotalCommission = (TextView) findViewById(R.id.txt_produtos_totais_vlr_comissoes);
            labelTotalCommission.setText(AppUtils.formatCurrency(totalCommission.doubleValue()));

            // Forces the list to rebind after the contents and labels have been replaced.
            productAdapter.notifyDataSetInvalidated();

            super.onPostExecute(result);
        }
    }
}
