/*
 * Lets the user narrow the logged-in user's product list with stacked filter buttons and then add
 * products to the price table whose id arrives in the "idtabpreco" extra. Filter buttons live in
 * flowPanel: the first opens the filter-type menu, and each later one carries a column key in its
 * label and the typed text in its tag. reloadProducts rebuilds the filters map from those buttons
 * and starts LoadProductsTask, which queries SQLite off the UI thread and refills adapter. The
 * include button asks for confirmation and passes the OK click to PriceAddTask. AddProductsTask
 * walks the adapter rows and saves those not already in the table.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.report.PriceAddTask;
import app.sales.ui.EventConfig;
import app.sales.ui.ProductSelectAdapter;
import app.util.AppUtils;
import app.util.FileConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeLstTabPrecosAdicionarProdActivity extends AppCompatActivity {

    /**
     * Child 0 is the menu button made in onCreate; children from index 1 are filter buttons in the
     * order they were added.
     */
    public FlowLayout flowPanel;
    public ProductSelectAdapter adapter;
    public ListView listView;
    /**
     * Maps a button label (ds_mat, ds_marca, ds_classif, ds_cat, tipo or ativo) to its escaped
     * text. reloadProducts rebuilds it and LoadProductsTask reads it on the background thread.
     */
    public HashMap<String, String> filters = new HashMap<>();
    /**
     * Stays 0 when the intent has no "idtabpreco" extra; AddProductsTask saves it as each item's
     * webId.
     */
    public long tabPriceId  = 0;

    public static final int DEFAULT_ID = 0;

    /**
     * Picks the icon by whether the panel is still empty, so only the first button gets the filter
     * image and later ones get the overflow image. It appends the button and returns it so the
     * caller can set its text, menu, listener and label. It needs flowPanel, so it can only run
     * after onCreate assigns it.
     */
    public MenuButtonView createFilterButton() {
        MenuButtonView menuButton = new MenuButtonView(this);
        Drawable image;

        if (flowPanel.getChildCount() == 0)
            image = getResources().getDrawable(R.drawable.img_filtro);
        else
            image = getResources().getDrawable(R.drawable.menu_overflow);

        menuButton.setImageResurce(image);
        flowPanel.addView(menuButton);

        return menuButton;
    }

    /**
     * Handles the first button's menu. Each case appends a new filter button whose own menu has
     * item 0 to edit and item 99 to remove, then opens the text dialog. The new button only
     * affects the query once the dialog stores text and reloadProducts runs.
     */
    public MenuButtonView.OnMenuItemClickListener filterMenuListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            MenuButtonView filterButton;
            String title;

            switch (item.getItemId()){
                case R.id.menu_adic_tab_preco_ds_mat:
                    filterButton = createFilterButton();
                    title = VMApp.getResString(R.string.descricao_do_produto1);
                    filterButton.button.setText(title);
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(Menu.NONE, 0,Menu.NONE, VMApp.getResString(R.string.selecione_os_produtos));
                    filterButton.addMenuItem(Menu.NONE, 99,Menu.NONE, getString(R.string.excluir));
                    filterButton.listener = productDescFilterListener;
                    filterButton.label = "ds_mat";
                    showEditDialog(filterButton);
                    break;
                case R.id.menu_adic_tab_preco_marca:
                    filterButton = createFilterButton();
                    title = VMApp.getResString(R.string.marca);
                    filterButton.button.setText(title);
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(Menu.NONE, 0,Menu.NONE, VMApp.getResString(R.string.seleciona_a_marca));
                    filterButton.addMenuItem(Menu.NONE, 99,Menu.NONE, getString(R.string.excluir));
                    filterButton.listener = brandFilterListener;
                    filterButton.label = "ds_marca";
                    showEditDialog(filterButton);
                    break;
                case R.id.menu_adic_tab_preco_classif:
                    filterButton = createFilterButton();
                    title = VMApp.getResString(R.string.classificacao8);
                    filterButton.button.setText(title);
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(Menu.NONE, 0,Menu.NONE, getString(R.string.selecionar_datas));
                    filterButton.addMenuItem(Menu.NONE, 99,Menu.NONE, getString(R.string.excluir));
                    filterButton.listener = classificationFilterListener;
                    filterButton.label = "ds_classif";
                    showEditDialog(filterButton);
                    break;
                case R.id.menu_adic_tab_preco_categ:
                    filterButton = createFilterButton();
                    title = VMApp.getResString(R.string.categoria8);
                    filterButton.button.setText(title);
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(Menu.NONE, 0,Menu.NONE, getString(R.string.selecionar_datas));
                    filterButton.addMenuItem(Menu.NONE, 99,Menu.NONE, getString(R.string.excluir));
                    filterButton.listener = categoryFilterListener;
                    filterButton.label = "ds_cat";
                    showEditDialog(filterButton);
                    break;
                case R.id.menu_adic_tab_preco_tipo:
                    filterButton = createFilterButton();
                    title = VMApp.getResString(R.string.tipo2);
                    filterButton.button.setText(title);
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(Menu.NONE, 0,Menu.NONE, getString(R.string.selecionar_datas));
                    filterButton.addMenuItem(Menu.NONE, 99,Menu.NONE, getString(R.string.excluir));
                    filterButton.listener = typeFilterListener;
                    filterButton.label = "tipo";
                    showEditDialog(filterButton);
                    break;
                case R.id.menu_adic_tab_preco_todos:
                    // Unlike the other cases, this opens no text dialog and reloads the list
                    // straight away.
                    filterButton = createFilterButton();
                    title = VMApp.getResString(R.string.todos);
                    filterButton.button.setText(title);
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(Menu.NONE, 0,Menu.NONE, VMApp.getResString(R.string.todos));
                    filterButton.addMenuItem(Menu.NONE, 99,Menu.NONE, getString(R.string.excluir));
                    filterButton.listener = statusFilterListener;
                    filterButton.label = "ativo";
                    reloadProducts();
                    break;

                default:
                    break;
            }
        }
    };

    // Item 99 removes the filter, item 0 edits it
    public MenuButtonView.OnMenuItemClickListener statusFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            switch (item.getItemId()) {
                case 99:
                    flowPanel.removeView(menuButton);
                    reloadProducts();
                    break;
                case 0:
                    reloadProducts();
                    break;
            }
        }
    };

    /**
     * Removing a button reloads at once so its condition drops out of the query. Editing reloads
     * only if the dialog is confirmed with non-empty text.
     */
    public MenuButtonView.OnMenuItemClickListener productDescFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            switch (item.getItemId()) {
                case 99:
                    flowPanel.removeView(menuButton);
                    reloadProducts();
                    break;
                case 0:
                    showEditDialog(menuButton);
                    break;
            }
        }
    };

    /**
     * Same remove and edit handling as the description filter, applied to the brand button.
     */
    public MenuButtonView.OnMenuItemClickListener brandFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            switch (item.getItemId()) {
                case 99:
                    flowPanel.removeView(menuButton);
                    reloadProducts();
                    break;
                case 0:
                    showEditDialog(menuButton);
                    break;
            }
        }
    };

    /**
     * Same remove and edit handling, applied to the classification button.
     */
    public MenuButtonView.OnMenuItemClickListener classificationFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            switch (item.getItemId()) {
                case 99:
                    flowPanel.removeView(menuButton);
                    reloadProducts();
                    break;
                case 0:
                    showEditDialog(menuButton);
                    break;
            }
        }
    };

    /**
     * Same remove and edit handling, applied to the category button.
     */
    public MenuButtonView.OnMenuItemClickListener categoryFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            switch (item.getItemId()) {
                case 99:
                    flowPanel.removeView(menuButton);
                    reloadProducts();
                    break;
                case 0:
                    showEditDialog(menuButton);
                    break;
            }
        }
    };

    /**
     * Same remove and edit handling, applied to the type button.
     */
    public MenuButtonView.OnMenuItemClickListener typeFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            switch (item.getItemId()) {
                case 99:
                    flowPanel.removeView(menuButton);
                    reloadProducts();
                    break;
                case 0:
                    showEditDialog(menuButton);
                    break;
            }
        }
    };

    /**
     * Derives the query filters only from the buttons currently in the panel, then loads on a new
     * task. For example, a panel holding [Filtrar, Marca: abc] yields {ds_marca: escaped "abc"}.
     */
    public final void reloadProducts(){
        // Clearing first stops a removed button's condition from surviving into the next query.
        filters.clear();

        // The first button only opens the filter menu, so it is skipped
        for (int i = 1; i < this.flowPanel.getChildCount(); i++){
            // The cast assumes every child added to the panel is a MenuButtonView.
            MenuButtonView menuButton = (MenuButtonView)this.flowPanel.getChildAt(i);
            if (!menuButton.getTagText().equals(""))
                filters.put(menuButton.getLabel(), CommonUtils.escapeSql(menuButton.getTagText()));
        }

        // Each reload needs a new task because an AsyncTask instance can only be executed once.
        final LoadProductsTask task = new LoadProductsTask(this);
        task.execute();
    }

    /**
     * Asks for the filter text in a dialog titled with the button's current text. On OK it shows
     * the value on the button, stores it in tag and reloads.
     */
    public void showEditDialog(final MenuButtonView menuButton) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);

        alert.setTitle(menuButton.getButtonText());

        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // Empty input changes nothing and does not reload, so a freshly added button keeps
                // its plain title.
                if (value.isEmpty())
                    return;

                String title = String.format("%s: %s", menuButton.getButtonText(), value);
                menuButton.button.setText(title);
                // The tag holds the raw value; the button title only displays it next to the
                // filter name.
                menuButton.tag = value;

                reloadProducts();
            }
        });

        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            final LoadProductsTask task = new LoadProductsTask(this);
            task.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_tabpreco_adicionar_prod_activity);

        // The price table id is read only when the extra exists; otherwise tabPriceId keeps its
        // default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("idtabpreco"))
                this.tabPriceId = extras.getLong("idtabpreco", 0);
        }

        this.flowPanel = (FlowLayout) findViewById(R.id.flowPanelAdicProd);

        final Button btnIncluir = (Button) findViewById(R.id.btn_incluir_prod_na_tabela);
        btnIncluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved here: the confirmation's OK click is handled by PriceAddTask,
                // which gets this activity.
                new AlertDialog.Builder(HomeLstTabPrecosAdicionarProdActivity.this)
                        .setTitle(VMApp.getResString(R.string.incluir_produtos))
                        .setMessage(VMApp.getResString( R.string.confirma_a_inclusao_de_produtos_na_tabela_de_preco))
                        .setPositiveButton(android.R.string.ok, new PriceAddTask(HomeLstTabPrecosAdicionarProdActivity.this))
                        .setNegativeButton(android.R.string.cancel, null).show();

            }
        });

        // Created while the panel is empty, so it becomes child 0 with the filter icon, which is
        // the button reloadProducts skips.
        MenuButtonView menuButton = createFilterButton();
        String title = getString(R.string.filtrar);
        menuButton.button.setText(title);
        menuButton.inflateMenu(R.menu.popup_add_prod_tabpreco);
        menuButton.listener = this.filterMenuListener;

        // The list starts empty; rows appear only after a filter triggers a reload or an activity
        // result returns OK.
        this.adapter = new ProductSelectAdapter(this, 0);

        this.listView = (ListView) findViewById(R.id.lvTabPrecoAdicProd);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setAdapter(this.adapter);
    }



    /**
     * Shows a modal wait dialog, selects matching product ids in the background, then replaces the
     * adapter contents on the UI thread.
     */
    public class LoadProductsTask extends AsyncTask<Void, Integer, Void> {
        public final ArrayList<EventConfig> products = new ArrayList<>();
        public Context context;
        public ProgressDialog progressDialog;

        public LoadProductsTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.favor_aguarde));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            // These two conditions are always present. ifnull treats a null ativo as 'S', so only
            // products marked 'N' are left out.
            ArrayList<String> filtersQuery = new ArrayList<>();
            filtersQuery.add("p.idusuario = ?");
            filtersQuery.add("ifnull(p.ativo, 'S') <> 'N'");

            if (filters.containsKey("ativo")) {
                // This key only adds a condition requiring a positive idmaterial.
                filtersQuery.add(" p.idmaterial > 0");
            }

            if (filters.containsKey("ds_marca")) {
                // The brand comes from the joined marcas row when there is one and from the
                // product's own ds_marca otherwise. In the format, %% prints a single %, so "abc"
                // becomes like '%abc%', a substring match on the trimmed text.
                filtersQuery.add(String.format("  CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END  like '%%%s%%'\n",
                        filters.get("ds_marca").trim()));
            }

            if (filters.containsKey("ds_mat")) {
                filtersQuery.add(String.format(" p.ds_mat like '%%%s%%'\n", filters.get("ds_mat").trim()));
            }

            if (filters.containsKey("ds_classif")) {
                filtersQuery.add(String.format(" s.ds_classif like '%%%s%%'\n", filters.get("ds_classif").trim()));
            }

            if (filters.containsKey("ds_cat")) {
                filtersQuery.add(String.format(" c.ds_cat like '%%%s%%'\n", filters.get("ds_cat").trim()));
            }

            if (filters.containsKey("tipo")) {
                filtersQuery.add(String.format(" p.tipo like '%%%s%%'\n", filters.get("tipo").trim()));
            }

            // Because two conditions are always added, filter is never empty and the query always
            // runs. For example, {ds_mat: "cafe"} gives "p.idusuario = ? and ifnull(p.ativo, 'S')
            // <> 'N' and  p.ds_mat like '%cafe%'".
            String filter = TextUtils.join(" and ", filtersQuery);
            if (filter.length() > 0) {
                String query = "";
                query = query + " select\n" + "\tp.idmaterial\n" + " from\n" + "\tprodutos p\n";
                query = query + "   left join marcas m on p.idmarca = m.idmarca\n" + "\tleft join categorias c on p.idcategoria = c.idcategoria\n" + "\tleft join classificacoes s on p.idclassif = s.idclassif\n" + " where\n";
                query += filter;
                query += " order by p.ds_mat";

                SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
                // The single placeholder binds p.idusuario to AppUtils.getLoggedUserId. The text filters
                // are written into the query as literals, after CommonUtils.escapeSql in
                // reloadProducts.
                Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{ String.valueOf(AppUtils.getLoggedUserId(HomeLstTabPrecosAdicionarProdActivity.this))});

                // The query returns only ids; each row then loads the full Product through
                // db.getProduct, so this costs one extra lookup per match.
                if (cursor.moveToFirst()) {
                    do {
                        Product product = db.getProduct(cursor.getLong(cursor.getColumnIndex("idmaterial")));
                        EventConfig event = new EventConfig();
                        // The row maps reference to label, description to code and salePrice to
                        // value; AddProductsTask later saves value as the unit price.
                        event.id = product.id;
                        event.label = product.reference;
                        event.code = product.description;
                        event.value = product.salePrice;

                        products.add(event);
                    } while (cursor.moveToNext());
                }

                // Closed only on the path that opened it; the results are already copied into
                // products.
                cursor.close();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread. The whole list is replaced, so rows from an earlier load do
            // not remain.
            if (context != null) {
                progressDialog.dismiss();
                adapter.clear();
                adapter.addAll(products);
                adapter.notifyDataSetInvalidated();
                super.onPostExecute(aVoid);
            }
        }
    }

    /**
     * Walks every adapter row on a background thread and saves each enabled product not yet in the
     * table, updating a horizontal progress dialog.
     */
    public class AddProductsTask extends AsyncTask<Void, String, Void> {
        public Context context;
        public ProgressDialog progressDialog;

        public AddProductsTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.favor_aguarde));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(String... value) {
            // Only the first string is shown; doInBackground sends one message per saved product.
            progressDialog.setMessage(value[0]);
        }

        @Override
        public Void doInBackground(Void... params) {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            // tableId comes from AppUtils.getLoggedUserId; webId is the table id passed to the activity
            // in "idtabpreco".
            long tableId = AppUtils.getLoggedUserId(context);
            long webId = tabPriceId;

            int count = 0;
            // The maximum is every row in the adapter, while progress counts only saved rows, so
            // the bar may stop short of full.
            progressDialog.setMax(adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                EventConfig product = adapter.getItem(i);
                // Only rows whose enabled flag is set are considered.
                if (product == null || !product.enabled)
                    continue;

                PriceTableItem item = new PriceTableItem();
                item.webId = webId;
                item.productId = product.id;
                item.tableId = tableId;
                item.unitPrice = product.value;

                // A product already present for this webId is skipped and not counted, so running
                // the task again does not duplicate items.
                if (!db.hasTabPrecoItem(webId, product.id)) {
                    db.savePriceTableItem(item);
                    // Clearing the flag after saving keeps this row from being offered again until
                    // the list is reloaded.
                    product.enabled = false;
                    count += 1;
                    // publishProgress hands the message to onProgressUpdate on the UI thread; the
                    // description is cut to 20 characters to fit the dialog.
                    publishProgress(VMApp.getResString(R.string.processando1) + FileConstants.LINE_SEPARATOR + AppUtils.truncate(product.code, 20));
                    progressDialog.setProgress(count);

                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the loop; the cast needs the task to have been built
            // with an Activity.
            if (context != null) {
                progressDialog.dismiss();
                AppUtils.showMessage((Activity) context, String.format(VMApp.getResString(R.string.processo_finalizado_d_produtos_inseridos_na_tabela), adapter.getCount()));
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    }
}
