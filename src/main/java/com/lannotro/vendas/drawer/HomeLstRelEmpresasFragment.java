/*
 * Shows the companies of the active profile, narrowed by text filters the user adds as buttons in
 * a flow panel and ordered by a saved sort choice. loadCompanies gathers the non-empty filter
 * values into the filters map and starts a LoadCompaniesTask. That task builds a SQL WHERE clause
 * with LIKE placeholders and reads the matching rows on a background thread, then replaces the
 * adapter's contents on the UI thread. The add-filter button created in onCreate must stay child 0
 * of filterPanel, because loadCompanies skips that index. Sort order and direction live in int
 * preferences, and the print action passes the listed items to ReportExportTask2 along with a
 * temporary PDF file.
 */
package com.lannotro.vendas.drawer;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.ui.EmpresaAdapter;
import app.util.AppUtils;
import app.util.FileConstants;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.ui.AppHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeLstRelEmpresasFragment extends AppCompatActivity {

    public ListView listView;
    public FlowLayout filterPanel;
    public EmpresaAdapter adapter;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Maps a column name (iduf, ds_cidade, bairro, endereco or cep) to the text the user typed.
     * loadCompanies clears and rebuilds it from the buttons on every call.
     */
    public HashMap<String, String> filters = new HashMap<String, String>();
    /**
     * 0 orders by e.nome and 1 orders by state, city, neighbourhood, address and number; these are
     * the only two cases the query's switch handles.
     */
    public int sortOrder = 0;
    /**
     * 0 means ascending and any other value means descending. It only takes effect when sortOrder
     * is 0.
     */
    public int sortDirection = 0;

    /**
     * Appends a new button to filterPanel and returns it for the caller to configure. The icon
     * depends on the child count before adding: the first button gets the filter icon and every
     * later one gets the overflow icon.
     */
    public MenuButtonView createFilterButton() {
        final MenuButtonView btn = new MenuButtonView(this);

        if (filterPanel.getChildCount() == 0) {
            btn.setImageResurce(getResources().getDrawable(R.drawable.img_filtro));
        } else {
            btn.setImageResurce(getResources().getDrawable(R.drawable.menu_overflow));
        }

        filterPanel.addView(btn);
        return btn;
    }

    /**
     * Runs the company query off the UI thread. It copies the activity's filters when created and
     * reads sortOrder and sortDirection while running, so it sees their values at that moment,
     * not at execute().
     */
    public class LoadCompaniesTask extends AsyncTask {

        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs only after the
         * background work has finished.
         */
        public final ArrayList<Company2> results = new ArrayList<Company2>();

        /**
         * loadCompanies clears and refills the activity's map before it starts each task. This
         * copy keeps this query's filters fixed even if another load begins while this one runs.
         */
        private final HashMap<String, String> filters = new HashMap<String, String>(HomeLstRelEmpresasFragment.this.filters);

        @Override
        public Object doInBackground(Object[] params) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

            // where and args must stay in step: each LIKE clause adds one "?" and exactly one
            // argument, in the same order. The profile condition is put into the text directly, so
            // where is never empty.
            ArrayList<String> where = new ArrayList<String>();
            ArrayList<String> args = new ArrayList<String>();

            where.add(new StringBuilder(" e.idperfil = ").append(AppUtils.getActiveProfile().localId).toString());

            // Each value is wrapped in % on both sides to match a substring, so a cep of "123"
            // becomes "%123%" and matches any CEP containing 123.
            if (filters.containsKey("iduf")) {
                where.add(" e.iduf like ?\n");
                args.add("%" + filters.get("iduf").trim() + "%");
            }

            if (filters.containsKey("ds_cidade")) {
                where.add(" e.ds_cidade like ?\n");
                args.add("%" + filters.get("ds_cidade") + "%");
            }

            if (filters.containsKey("bairro")) {
                where.add(" e.bairro like ?\n");
                args.add("%" + filters.get("bairro").trim() + "%");
            }

            if (filters.containsKey("endereco")) {
                where.add(" e.endereco like ?\n");
                args.add("%" + filters.get("endereco").trim() + "%");
            }

            if (filters.containsKey("cep")) {
                where.add(" e.cep like ?\n");
                args.add("%" + filters.get("cep").trim() + "%");
            }

            // Example: profile 5 with a bairro filter of "Centro" gives " e.idperfil = 5 and
            // e.bairro like ?\n" with args ["%Centro%"].
            String filter = TextUtils.join(" and ", where);
            String orderByCol = "";
            String orderByType = "";

            switch (sortOrder) {
                case 1:
                    orderByCol = "e.iduf, e.ds_cidade, e.bairro, e.endereco, e.nro_endereco";
                    break;
                case 0:
                    orderByCol = "e.nome";
                    orderByType = sortDirection == 0 ? "asc" : "desc";
                    break;

            }


            // Example: sortOrder 0 with sortDirection 1 gives " order by e.nome desc". With
            // sortOrder 1, orderByType stays empty, so the five address columns sort in SQLite's
            // default ascending order.
            String orderBy = String.format(" order by %s %s", orderByCol, orderByType);

            // Only idempresa is selected. Each row is then turned into a Company2 by
            // AppHelpers.readRecord using that column and the helper.
            String sql = "" + " select\n" + "\te.idempresa\n" + " from\n" + "\tempresas e\n" + " where\n" + filter + orderBy;
            Cursor cs = dbHelper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));

            // If the cursor is null or has no rows, results stays empty, and onPostExecute then
            // clears the list.
            if (cs != null) {
                if (cs.moveToFirst()) {
                    do {
                        results.add(AppHelpers.readRecord(cs, "idempresa", dbHelper));
                    } while (cs.moveToNext());
                }

                cs.close();
            }

            // The return value is not used, because onPostExecute reads results instead.
            return "";
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the UI thread and replaces the whole list rather than merging into it, so an
            // earlier task that finishes later will overwrite a newer result.
            adapter.clear();
            adapter.addAll(results);
            adapter.notifyDataSetInvalidated();
            super.onPostExecute(o);
        }
    }

    /**
     * Rebuilds filters from the filter buttons and then starts a fresh task, because an AsyncTask
     * instance can be executed only once. The task recognises only the keys iduf, ds_cidade,
     * bairro, endereco and cep, which are the strings topMenuListener assigns to each button's
     * label. If the same field is added twice, both buttons put the same key, so the button with
     * the higher index wins.
     */
    public final void loadCompanies() {
        filters.clear();

        // child 0 is the button that adds new filters
        for(int i = 1; i < filterPanel.getChildCount(); i++) {
            MenuButtonView mbtn = (MenuButtonView)filterPanel.getChildAt(i);
            // Buttons whose value was never set stay out of the query, for example when the dialog
            // was cancelled or confirmed with empty text.
            if (!mbtn.getTagText().equals("")) {

                filters.put(mbtn.getLabel(), mbtn.getTagText());
            }
        }

        LoadCompaniesTask loadCompanies = new LoadCompaniesTask();
        loadCompanies.execute();
    }

    /**
     * Attached to the add-filter button. Each menu item creates a filter button with a title, a
     * menu holding Select (id 0) and Delete (id 99), the matching listener and the column name,
     * then opens the input dialog straight away. Picking the same field again adds a second
     * button; it does not reuse the first one.
     */
    public MenuButtonView.OnMenuItemClickListener topMenuListener = new MenuButtonView.OnMenuItemClickListener() {

        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_rel_bairro: {
                    MenuButtonView btn = createFilterButton();
                    btn.button.setText(VMApp.getStringResource(R.string.bairro));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    btn.listener = neighborhoodFilterListener;
                    btn.label = "bairro";
                    showFilterDialog(btn);
                    break;
                }

                case R.id.menu_rel_cidade: {
                    MenuButtonView btn = createFilterButton();
                    btn.button.setText(VMApp.getStringResource(R.string.cidade));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    btn.listener = cityFilterListener;
                    btn.label = "ds_cidade";
                    showFilterDialog(btn);
                    break;
                }

                case R.id.menu_rel_endereco: {
                    MenuButtonView btn = createFilterButton();
                    btn.button.setText(VMApp.getStringResource(R.string.endereco));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    btn.listener = addressFilterListener;
                    btn.label = "endereco";
                    showFilterDialog(btn);
                    break;
                }

                case R.id.menu_rel_cep: {
                    MenuButtonView btn = createFilterButton();
                    btn.button.setText(VMApp.getStringResource(R.string.CEP));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    btn.listener = zipFilterListener;
                    btn.label = "cep";
                    showFilterDialog(btn);
                    break;
                }

                case R.id.menu_rel_uf: {
                    MenuButtonView btn = createFilterButton();
                    btn.button.setText(VMApp.getStringResource(R.string.res_uf));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    btn.listener = ufFilterListener;
                    btn.label = "iduf";
                    showFilterDialog(btn);
                    break;
                }
            }
        }
    };

    /**
     * Id 0 reopens the input dialog to change the value. Id 99 removes this button and reloads, so
     * its condition drops out of the query.
     */
    public MenuButtonView.OnMenuItemClickListener ufFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showFilterDialog(view);
                    break;
                case 99:
                    filterPanel.removeView(view);
                    loadCompanies();
                    break;
            }
        }
    };

    /**
     * Handles menu ids 0 and 99 exactly as ufFilterListener does. The separate instance only
     * differs in which button field it is assigned to.
     */
    public MenuButtonView.OnMenuItemClickListener cityFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showFilterDialog(view);
                    break;
                case 99:
                    filterPanel.removeView(view);
                    loadCompanies();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener neighborhoodFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showFilterDialog(view);
                    break;
                case 99:
                    filterPanel.removeView(view);
                    loadCompanies();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener addressFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showFilterDialog(view);
                    break;
                case 99:
                    filterPanel.removeView(view);
                    loadCompanies();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener zipFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(final MenuButtonView view, MenuItem item) {
            switch (item.getItemId()) {
                case 0:
                    showFilterDialog(view);
                    break;
                case 99:
                    filterPanel.removeView(view);
                    loadCompanies();
                    break;
            }
        }
    };

    /**
     * Uses the button's current text as the dialog title. Only a non-empty OK changes anything:
     * the button is relabelled "title: text" and the list reloads. An empty OK or a cancel leaves
     * the button and its value as they were.
     */
    public void showFilterDialog(final MenuButtonView btn) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(btn.getButtonText());

        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();

                        if (text.isEmpty()) return;

                        String newLabel = String.format("%s: %s", btn.getButtonText(), text);
                        btn.button.setText(newLabel);

                        // Stores the raw text, without the label prefix, as the filter value. This
                        // is what becomes the LIKE argument.
                        btn.tag = text;
                        loadCompanies();
                    }
                });

        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * The order of these steps matters. filterPanel must be found before createFilterButton uses
     * it, the add-filter button must be created first so that it is child 0, and the saved sort
     * choice plus the adapter must be in place before the first loadCompanies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_rel_empresas_activity);

        filterPanel = ((FlowLayout) findViewById(R.id.flowPanel));

        MenuButtonView btn = createFilterButton();
        btn.button.setText(getString(R.string.filtrar));

        btn.inflateMenu(R.menu.popup_add_filtro_rel_empresas);
        btn.listener = topMenuListener;

        // These keys are shared with the sort dialog handler below. A default of 0 for both means
        // sorting by name, ascending.
        sortOrder = AppUtils.getIntPref(this,"#emp_ordem", 0);
        sortDirection = AppUtils.getIntPref(this,"#emp_direcao", 0);

        adapter = new EmpresaAdapter(this, 0);

        listView = (ListView) findViewById(R.id.lvRelEmpresas);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        loadCompanies();
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lst_rel_empresas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Copies the adapter's current items, meaning the filtered and sorted list on screen,
            // and creates a temporary .pdf file in the shared directory for ReportExportTask2. A
            // failure while creating the file or starting the task is only logged.
            case R.id.action_imprimir_empresas: {
                List<Company2> data = new ArrayList<>();
                for(int index = 0; index < adapter.getCount(); index++) {
                    data.add(adapter.getItem(index));
                }

                try {
                    File file = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());

                    try {
                        final ReportExportTask2 add = new ReportExportTask2(this, file, data);
                        add.execute();
                        System.gc();
                    } catch (Exception e) {
                        Log.d("error", e.toString());
                    }
                } catch(Exception x) {
                    x.printStackTrace();
                }

                break;
            }
            case R.id.action_ordenar_empresas: {

                // Re-reads the saved values so the dialog opens with the stored choice selected.
                sortOrder = AppUtils.getIntPref(this,"#emp_ordem", 0);
                sortDirection = AppUtils.getIntPref(this,"#emp_direcao", 0);

                // On confirmation, copies the dialog's selection into the fields, saves it and
                // reloads. Because LoadCompaniesTask reads sortOrder when it runs, that load
                // already uses the new order.
                StubClickListener stubListener = new StubClickListener() {

                    @Override
                    public void onClick(View v) {
                        sortOrder = selectedOrder;
                        sortDirection = selectedDirection;
                        AppUtils.putIntPref(HomeLstRelEmpresasFragment.this,"#emp_ordem", sortOrder);
                        AppUtils.putIntPref(HomeLstRelEmpresasFragment.this,"#emp_direcao", sortDirection);
                        loadCompanies();
                    }
                };

                // The labels follow the sortOrder cases: the name option is index 0 and the
                // state/city/neighbourhood/address/number option is index 1.
                SortOrderDialog2 dlg = new SortOrderDialog2(this, new String[] {
                        VMApp.getStringResource(R.string.razao_social_nome),
                        VMApp.getStringResource(R.string.uf_cidade_bairro_endereco_nro)
                }, sortOrder, sortDirection);

                dlg.builder.setTitle(VMApp.getStringResource(R.string.ordenacao));
                dlg.listener = stubListener;
                dlg.builder.show();
                break;
            }

            default:
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
