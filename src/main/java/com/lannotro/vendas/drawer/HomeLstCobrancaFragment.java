/*
 * Shows the open receivable titles with a positive balance, summed per user and company, in a list
 * with a grand total, and lets the user narrow, sort, search, export and map them. A row of filter
 * buttons in flowPanel holds the state: each button keeps a filter key in its label and the chosen
 * value in its tag, and its dialogs write those values and then call reloadData. reloadData turns
 * the buttons into the filters map and starts LoadCobrancaTask. That task copies the map, builds
 * an SQL WHERE clause and ORDER BY from the filters, the search text and the saved sort choice,
 * and runs the grouped query off the UI thread. It then fills the adapter and the total label. The
 * options menu works on whatever rows the adapter holds at that moment.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.dialogs.CompanySearchDialog;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.common.CommonUtils;
import app.report.CobrancaExportTask;
import app.report.MenuButtonUpdater;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Discount;
import app.ui.AppHelpers;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.TituloCobrancaAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HomeLstCobrancaFragment extends AppCompatActivity
        implements SearchView.OnQueryTextListener {
    public static final int DEFAULT_EXTRA = 0x00;
    public TituloCobrancaAdapter adapter;
    public TextView emptyText;
    public FlowLayout flowPanel;
    /**
     * Maps a button label (the filter key) to its value. It is cleared and rebuilt by every
     * reloadData, so it never holds a filter whose button has been removed.
     */
    public HashMap<String, String> filters = new HashMap<>();
    public ListView listView;
    /**
     * Name search text. It is used only while searching is true, and in that case the filter
     * buttons are ignored.
     */
    public String query = "";
    public boolean searching = false;
    /**
     * Index of the sort option, 0 to 2, matching the three entries of the sort dialog and the
     * switch in LoadCobrancaTask. It is saved under the "#cob_ordem" preference.
     */
    public int sortField = 0;
    /**
     * 0 means ascending and any other value means descending. It is saved under the "#cob_direcao"
     * preference.
     */
    public int sortDirection = 0;
    /**
     * The first button created, the "Filtrar" one from onCreate, gets the filter icon and every
     * later button gets the overflow icon. Buttons are appended, so their child index follows
     * creation order, and reloadData relies on "Filtrar" being at index 0.
     */
    public MenuButtonView createFilterButton() {
        MenuButtonView menuButton = new MenuButtonView(this);
        menuButton.setImageResurce(
                flowPanel.getChildCount() == 0 ?
                        getResources().getDrawable(R.drawable.img_filtro) :
                        getResources().getDrawable(R.drawable.menu_overflow));
        flowPanel.addView(menuButton);
        return menuButton;
    }
    /**
     * Menu item ids 0 (select) and 99 (delete) match the items that filterMenuListener adds to
     * each filter button. Delete removes the button and reloads, which drops its filter because
     * the map is rebuilt from the remaining buttons.
     */
    public MenuButtonView.OnMenuItemClickListener companyFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                // MenuButtonUpdater is handed this button so the chosen company can be written
                // back to it.
                new CompanySearchDialog(HomeLstCobrancaFragment.this, "", new MenuButtonUpdater(HomeLstCobrancaFragment.this, menuButton)).show();
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);
                reloadData();
            }
        }
    };
    /**
     * Uses the same select/delete pattern as the company listener, but re-selection reopens the
     * user multi-choice list.
     */
    public MenuButtonView.OnMenuItemClickListener representadaFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                showMultiChoiceDialog(menuButton);
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);
                reloadData();
            }
        }
    };
    /**
     * Uses the same pattern for the due-date button, whose start value sits in its tag and its end
     * value in its detail.
     */
    public MenuButtonView.OnMenuItemClickListener dateFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                showDateFilterDialog(menuButton);
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);
                reloadData();
            }
        }
    };
    /**
     * The five free-text listeners (state, city, neighborhood, address, zip) behave identically.
     * Select reopens the text dialog and delete removes the button and reloads.
     */
    public MenuButtonView.OnMenuItemClickListener ufFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                showTextFilterDialog(menuButton);
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);
                reloadData();
            }
        }
    };
    public MenuButtonView.OnMenuItemClickListener cityFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                showTextFilterDialog(menuButton);
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);
                reloadData();
            }
        }
    };
    public MenuButtonView.OnMenuItemClickListener neighborhoodFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                showTextFilterDialog(menuButton);
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);

                reloadData();
            }
        }
    };
    public MenuButtonView.OnMenuItemClickListener addressFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                showTextFilterDialog(menuButton);
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);
                reloadData();
            }
        }
    };
    public MenuButtonView.OnMenuItemClickListener zipFilterListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == 0) {
                showTextFilterDialog(menuButton);
            } else if (iId == 99) {
                flowPanel.removeView(menuButton);
                reloadData();
            }

        }
    };
    /**
     * Handles the menu of the "Filtrar" button. Each branch builds a new filter button, gives it
     * select (0) and delete (99) items, assigns its listener, and sets the label that becomes the
     * filter key in reloadData. It then opens the value dialog at once. The parameter is
     * reassigned to the new button so that the dialog updates the new button and not "Filtrar".
     * Choosing the same filter twice adds a second button with the same label. reloadData puts
     * both into the map, so the later button's value replaces the earlier one.
     */
    public MenuButtonView.OnMenuItemClickListener filterMenuListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView menuButton, MenuItem item) {
            int iId = item.getItemId();
            if (iId == R.id.menu_representadas) {
                menuButton = createFilterButton();
                menuButton.button.setText(getString(R.string.representadas));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = representadaFilterListener;
                menuButton.label = "idusuario";
                showMultiChoiceDialog(menuButton);
            } else if (iId == R.id.menu_empresa) {
                menuButton = createFilterButton();
                menuButton.button.setText(getString(R.string.empresa_1));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = companyFilterListener;
                menuButton.label = "idempresa";
                new CompanySearchDialog(HomeLstCobrancaFragment.this, "", new MenuButtonUpdater(HomeLstCobrancaFragment.this, menuButton)).show();
            } else if (iId == R.id.menu_dt_vecimento) {
                menuButton = createFilterButton();
                menuButton.button.setText(getString(R.string.vencimento));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = dateFilterListener;
                // The date filter uses two keys: the label carries the start date and the caption
                // names the key for the end date, which reloadData fills from the button's detail.
                menuButton.label = "DT_PEDIDO_INI";
                menuButton.caption = "DT_PEDIDO_FIM";
                showDateFilterDialog(menuButton);
            } else if (iId == R.id.menu_rel_uf) {
                menuButton = createFilterButton();
                menuButton.button.setText(VMApp.getResString(R.string.res_uf));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = ufFilterListener;
                menuButton.label = "iduf";
                showTextFilterDialog(menuButton);
            } else if (iId == R.id.menu_rel_cidade) {
                menuButton = createFilterButton();
                menuButton.button.setText(VMApp.getResString(R.string.cidade));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = cityFilterListener;
                menuButton.label = "ds_cidade";
                showTextFilterDialog(menuButton);
            } else if (iId == R.id.menu_rel_bairro) {
                menuButton = createFilterButton();
                menuButton.button.setText(VMApp.getResString(R.string.bairro));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = neighborhoodFilterListener;
                menuButton.label = "bairro";
                showTextFilterDialog(menuButton);
            } else if (iId == R.id.menu_rel_endereco) {
                menuButton = createFilterButton();
                menuButton.button.setText(VMApp.getResString(R.string.endereco));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = addressFilterListener;
                menuButton.label = "endereco";
                showTextFilterDialog(menuButton);
            } else if (iId == R.id.menu_rel_cep) {
                menuButton = createFilterButton();
                menuButton.button.setText(VMApp.getResString(R.string.CEP));
                menuButton.inflateMenu(R.menu.menu_filtro);
                menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                menuButton.listener = zipFilterListener;
                menuButton.label = "cep";
                showTextFilterDialog(menuButton);
            }
        }
    };

    /**
     * Every user starts checked. On OK the customerIds of the checked entries are joined with
     * commas; for example, checking ids 3 and 7 gives "3,7", which LoadCobrancaTask turns into
     * "t.idusuario in (3,7)". Unchecking all users gives an empty tag, and reloadData skips
     * buttons with an empty tag, so no user filter is applied. Cancel leaves the tag as it was.
     */
    public void showMultiChoiceDialog(final MenuButtonView menuButton) {
        final List<Customer> users = DatabaseHelper.getInstance(getApplicationContext()).listUsers();
        String[] items = new String[users.size()];
        final boolean selected[] = new boolean[users.size()];
        for (int i = 0; i < users.size(); i++) {
            selected[i] = true;
        }
        for (int i = 0; i < users.size(); i++) {
            Customer u = users.get(i);
            // Locale.US keeps the id digits unlocalized in the list labels.
            items[i] = String.format(Locale.US, "%d - %s", u.customerId, u.name);
        }

        new AlertDialog.Builder(this)
                .setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i,
                                        boolean checked) {
                        selected[i] = checked;
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int pos;
                List<String> tags = new ArrayList<>();

                // Only the checked positions are kept. The selected array tracks every entry,
                // including those never shown on screen, so each value is tested.
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        pos = i;
                        tags.add(String.valueOf(users.get(pos).customerId));
                    }
                }

                String tag = TextUtils.join(",", tags);

                menuButton.button.setText(String.format("%s: %s", menuButton.getButtonText(), tag));
                // The joined id list is used as the value for the idusuario key.
                menuButton.tag = tag;

                reloadData();
                dialog.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Starts at child 1 to skip the "Filtrar" button, which carries no filter. Buttons whose tag
     * text is empty are left out, so a freshly added filter that was never given a value does not
     * narrow the query. Each call starts a new LoadCobrancaTask.
     */
    public final void reloadData() {
        this.filters.clear();
        for (int i = 1; i < flowPanel.getChildCount(); i++) {
            MenuButtonView mb = (MenuButtonView) flowPanel.getChildAt(i);
            if (!mb.getTagText().equals("")) {
                // Tag text passes through CommonUtils.escapeSql before it is stored, because the
                // values are later formatted directly into the SQL text.
                this.filters.put(mb.getLabel(), CommonUtils.escapeSql(mb.getTagText()));
                if ("DT_PEDIDO_INI".equals(mb.getLabel())) {
                    // For the date button the end date is stored too, under the key held in its
                    // caption ("DT_PEDIDO_FIM"), taken from its detail.
                    this.filters.put(mb.getCaption(), mb.getDetail());
                }
            }
        }
        new LoadCobrancaTask().execute();
    }

    /**
     * The dialog opens preset to the current month, from its first day to its end. On change, the
     * button caption shows both dates in the localized dd_mm_yyyy pattern, while the tag and
     * detail get yyyy-MM-dd text for the query.
     */
    public void showDateFilterDialog(final MenuButtonView menuButton) {
        AppDate startDate = AppUtils2.firstDayOfMonth();
        AppDate endDate = AppUtils2.endOfMonth(java.util.Calendar.getInstance());
        app.ui2.DateFilterDialog dateFilterDialog = new DateFilterDialog(this);
        dateFilterDialog.dialog.setTitle(menuButton.getButtonText());
        dateFilterDialog.setDateRange(startDate.date, endDate.date);
        dateFilterDialog.dateRangeListener = new DateRangeListener() {
            @Override
            public void onDateRangeChanged(View view, Date startDate, Date endDate) {
                menuButton.button.setText(String
                        .format("%s: %s - %s",
                                menuButton.getButtonText(),
                                new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale
                                        .getDefault()).format(startDate),
                                new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale
                                        .getDefault()).format(endDate)));
                String startText = "";
                if (startDate != null) {
                    try {
                        // The ISO yyyy-MM-dd form is what SQLite strftime in the query can parse.
                        startText = DateFormat.format("yyyy-MM-dd", startDate).toString();
                    } catch (Exception e) {
                        // a date that cannot be formatted leaves the filter empty
                        startText = "";
                    }
                }
                // A null start date leaves the tag empty, and reloadData then skips the whole date
                // filter, including the end date.
                menuButton.tag = startText;
                String endText = "";
                if (endDate != null) {
                    try {
                        endText = DateFormat.format("yyyy-MM-dd", endDate).toString();
                    } catch (Exception e) {
                        // a date that cannot be formatted leaves the filter empty
                    }
                }
                menuButton.detail = endText;
                reloadData();
            }
        };
        dateFilterDialog.dialog.show();
    }

    /**
     * Empty input changes nothing and does not reload, and cancel does nothing either. A button
     * that has just been added and is then dismissed keeps whatever tag it had.
     */
    public void showTextFilterDialog(final MenuButtonView menuButton) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(menuButton.getButtonText());
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton(
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        if (!value.isEmpty()) {
                            menuButton.button.setText(
                                    String.format("%s: %s",
                                            menuButton.getButtonText(), value));
                            menuButton.tag = value;
                            reloadData();
                        }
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
     * The order matters. flowPanel must be found before createFilterButton, "Filtrar" must be
     * created first so it sits at index 0, and the sort preferences plus the adapter, list and
     * empty label must all be set before the first reloadData, whose task reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_cobranca_activity);
        flowPanel = (FlowLayout) findViewById(R.id.flowPanel);
        MenuButtonView menuButton = createFilterButton();
        menuButton.button.setText(getString(R.string.filtrar));
        // This menu supplies the item ids that filterMenuListener switches on.
        menuButton.inflateMenu(R.menu.popup_add_filtro_rel_cobranca);
        menuButton.listener = filterMenuListener;
        sortField = AppUtils.getIntPref(this, "#cob_ordem", 0);
        sortDirection = AppUtils.getIntPref(this, "#cob_direcao", 0);
        this.adapter = new TituloCobrancaAdapter(this);
        this.listView = (ListView) findViewById(R.id.lvCobranca);
        this.emptyText = (TextView) findViewById(R.id.txt_tit_no_data);
        this.listView.setAdapter(adapter);
        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_cobranca, menu);
        // The activity itself receives the query callbacks and drives the name search.
        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();
        sv.setQueryHint(VMApp.getResString(R.string.cliente));
        sv.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, so each item is treated as handled here.
        switch (item.getItemId()) {
            case R.id.action_imprimir_titulos_cob:
                // The export uses the rows currently in the adapter, so it reflects the active
                // filters, search and sort.
                ArrayList<Discount> items = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    items.add(adapter.getItem(i));
                }
                try {
                    // The PDF goes to a temporary file in the shared directory. That file is
                    // handed to CobrancaExportTask, which runs asynchronously.
                    File f = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                    CobrancaExportTask exportTask = null;
                    try {
                        exportTask = new CobrancaExportTask(this, f, items);
                        exportTask.execute();
                        System.gc();
                    } catch (Exception e) {
                        Log.d("error", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_ordenar_cob:
                // The preferences are re-read so the dialog opens on the last saved choice.
                sortField = AppUtils.getIntPref(this, "#cob_ordem", 0);
                sortDirection = AppUtils.getIntPref(this, "#cob_direcao", 0);
                // The three labels are in the same order as cases 0, 1 and 2 of the sort switch in
                // LoadCobrancaTask.
                app.dialogs.SortOrderDialog2 sortDialog = new app.dialogs.SortOrderDialog2(this, new String[]{
                        VMApp.getResString(R.string.razao_social_nome),
                        VMApp.getResString(R.string.uf_cidade_bairro_endereco_nro),
                        VMApp.getResString(R.string.valor1)
                }, sortField, sortDirection);
                sortDialog.builder.setTitle(VMApp.getResString(R.string.ordenacao));
                sortDialog.listener = new app.dialogs.StubClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectedField and selectedDirection come from StubClickListener. They
                        // are saved before reloading so the choice persists across launches.
                        sortField = selectedField;
                        sortDirection = selectedDirection;

                        AppUtils.putIntPref(HomeLstCobrancaFragment.this, "#cob_ordem", sortField);
                        AppUtils.putIntPref(HomeLstCobrancaFragment.this, "#cob_direcao", sortDirection);
                        reloadData();
                    }
                };
                sortDialog.builder.show();
                break;
            case R.id.action_ver_mapa:
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // endDate of each row holds the company id (see LoadCobrancaTask), so the map
                    // receives the list of company ids that are on screen.
                    list.add(String.valueOf((adapter.getItem(i)).endDate));
                }

                Intent intetn = new Intent(this, MapsWorksActivity.class);
                intetn.putExtra("TITULO", getTitle());
                intetn.putStringArrayListExtra("LISTA_IDS", list);
                startActivity(intetn);

                break;
        }
        return true;
    }

    /**
     * Any text change, including clearing the field, resets query to empty and searching to false,
     * because "".length() is 0. The list then returns to the filter-button results until the next
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        this.query = "";
        this.searching = "".length() > 0;
        reloadData();
        return false;
    }

    /**
     * Submitting non-empty text switches to a name-only search. Submitting empty text leaves
     * searching false.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        this.query = s;
        this.searching = s.length() > 0;
        reloadData();
        return false;
    }

    /**
     * Runs the grouped query on a background thread and publishes the rows and their balance total
     * in onPostExecute. searching, query, sortField and sortDirection are read from the activity
     * when doInBackground runs.
     */
    public class LoadCobrancaTask extends AsyncTask<Void, Void, Void> {
        public final ArrayList<Discount> items = new ArrayList<>();
        public BigDecimal total = BigDecimal.ZERO;
        /**
         * The copy is taken when the task is constructed on the UI thread. A later reloadData that
         * clears the activity's map therefore does not change the query of a task that is already
         * running.
         */
        private final HashMap<String, String> filters = new HashMap<>(HomeLstCobrancaFragment.this.filters);
        @Override
        public Void doInBackground(Void... xx) {
            DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
            ArrayList<String> filterItems = new ArrayList<>();
            // These three conditions are always present, so whereClause is never empty even with
            // no filters and no search. They restrict rows to the active profile, to titles whose
            // type is 'R' or null, and to titles with a positive balance.
            filterItems.add(AppHelpers.newBuilderOf(" e.idperfil = ").append(AppUtils.getActiveProfile().localId).toString());
            filterItems.add("ifnull(t.tipo, 'R') = 'R'");
            filterItems.add("t.vlr_saldo > 0");
            // While searching, only the company name match is added and every filter button is
            // ignored.
            if (searching) {
                filterItems.add(String.format(" e.nome like '%%%s%%'\n", CommonUtils.escapeSql(query)));
            } else {
                if (filters.containsKey("idusuario")) {
                    // The value is the comma-joined id list from showMultiChoiceDialog and is
                    // placed inside the IN list as is.
                    filterItems.add(String.format(" t.idusuario in (%s)\n", filters.get("idusuario")));
                }
                if (filters.containsKey("idempresa")) {
                    filterItems.add(String.format(" e.idempresa = %s\n", filters.get("idempresa")));
                }
                if (filters.containsKey("DT_PEDIDO_INI")) {
                    // Both sides are converted to epoch seconds with strftime('%s'). The first 11
                    // characters of dt_vencim are taken, and BETWEEN includes both the start and
                    // the end date.
                    filterItems.add(String.format(" strftime('%%s', substr(t.dt_vencim,1,11)) between strftime('%%s','%s') and strftime('%%s', '%s')\n",
                            filters.get("DT_PEDIDO_INI"), filters.get("DT_PEDIDO_FIM")));
                }
                if (filters.containsKey("iduf")) {
                    filterItems.add(String.format(" e.iduf like '%%%s%%'\n",
                            filters.get("iduf").trim()));
                }
                if (filters.containsKey("ds_cidade")) {
                    filterItems.add(String.format(" e.ds_cidade like '%%%s%%'\n",
                            filters.get("ds_cidade")));
                }
                if (filters.containsKey("bairro")) {
                    filterItems.add(String.format(" e.bairro like '%%%s%%'\n",
                            filters.get("bairro").trim()));
                }
                if (filters.containsKey("endereco")) {
                    filterItems.add(String.format(" e.endereco like '%%%s%%'\n",
                            filters.get("endereco").trim()));
                }
                if (filters.containsKey("cep")) {
                    // The zip code is matched as a prefix, while the other text filters match
                    // anywhere in the field.
                    filterItems.add(String.format(" e.cep like '%s%%'\n",
                            filters.get("cep").trim()));
                }
            }

            String whereClause = TextUtils.join(" and ", filterItems);
            String sortFild = "";
            String sortDir = "";
            // Case 1 sorts by location and leaves sortDir empty, so that ordering is always
            // SQLite's default ascending, whatever sortDirection says.
            switch (sortField) {
                case 0:
                    sortFild = "e.nome";
                    sortDir = sortDirection == 0 ? "asc" : "desc";
                    break;
                case 1:
                    sortFild = "e.iduf, e.ds_cidade, e.bairro, e.endereco, e.nro_endereco";
                    break;
                case 2:
                    sortFild = "vlr_saldo";
                    sortDir = sortDirection == 0 ? "asc" : "desc";
                    break;
            }

            String orderBytext = String.format("order by %s %s", sortFild, sortDir);
            // Builds select, from titulos, left join empresas, where, and group by. Balances are
            // summed per user and company pair, so each list row is one customer's total, not a
            // single title.
            String sql = AppHelpers.concatFive(
                    AppHelpers.concatFive("", " select\n",
                            "\tt.idusuario, t.idempresa, sum(t.vlr_saldo) vlr_saldo\n",
                            " from\n", "\ttitulos t\n"),
                    "\tleft join empresas e on e.idempresa = t.idempresa\n", " where\n",
                    whereClause,
                    " group by t.idusuario, t.idempresa\n");
            sql = sql.concat(orderBytext);
            Cursor c = instance.getReadableDatabase().rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Discount item = new Discount();
                        // Discount is reused as a row holder. percent carries the summed balance,
                        // startDate the user id, endDate the company id, and order the company
                        // loaded by getEmpresa.
                        item.percent = AppHelpers.readDoubleColumn(c, "vlr_saldo");
                        item.startDate = c.getLong(c.getColumnIndex("idusuario"));
                        item.endDate = c.getLong(c.getColumnIndex("idempresa"));
                        // Each row makes one extra lookup of its company.
                        item.order = instance.getEmpresa(item.endDate);
                        // The total is built with BigDecimal from each row's double balance, and
                        // the footer shows it.
                        total = total.add(BigDecimal.valueOf(item.percent));
                        items.add(item);
                    } while (c.moveToNext());
                }
                c.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread. It replaces the whole list, shows the empty-state text when
            // no row matched, and writes the total into txt_cobranca_vlr_saldo.
            adapter.clear();
            adapter.addAll(items);
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            TextView vlrSaldo = (TextView) findViewById(R.id.txt_cobranca_vlr_saldo);
            AppHelpers.setFormattedDecimal(total, vlrSaldo);
            adapter.notifyDataSetInvalidated();
        }
    }
}
