/*
 * Shows the logged-in user's settled titles (payments) and the commission on each, for one month
 * or for a set of user-built filters. Each filter is a chip in the filter panel that holds a label
 * key and a value. reloadBaixas gathers the chip values into the filters map, or falls back to the
 * selected month's range, and then starts LoadBaixasTask. That task builds a SQL WHERE clause,
 * loads each settlement with its title, order and company, and sums the paid and commission
 * totals, which onPostExecute shows. A search query or an intent extra (idempresa, idpedido)
 * replaces the chip filters completely. These fields are set on the UI thread and read by the
 * background task.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.common.CommonUtils;
import app.ui2.CommissionSettlementAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.sales.db.Balance;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.dialogs.CompanySearchDialog;
import app.dialogs.ShareOptionsDialog;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.ComissaoMenuUpdater;
import app.report.CommissionClickListener;
import app.report.ReportExporter2;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements SearchView.OnQueryTextListener, so the toolbar search drives the customer-name
 * filter.
 */
public class HomeLstComisaoPorPagamentos extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    //Adapters/Helpers
    public CommissionSettlementAdapter adapter;

    //Layout
    public View monthLeftButton;
    public TextView monthLabel;
    public View monthRightButton;
    public FlowLayout filterPanel;
    public ListView titulosList;
    public TextView noDataText;
    public static final int defaultIndex = 0;

    /**
     * Keys are the chip labels (DT_PEDIDO_INI, DT_PEDIDO_FIM, idempresa, numero, ds_cidade).
     * reloadBaixas rebuilds this map before each load, and LoadBaixasTask reads it on its
     * background thread.
     */
    public HashMap<String, String> filters = new HashMap<>();
    public String query = "";
    /**
     * When true, the name search takes precedence over empresaId, pedidoId and every chip filter.
     */
    public boolean hasQuery = false;
    /**
     * Set from intent extras in onCreate. A value above zero selects its own WHERE branch in
     * LoadBaixasTask, checked in the order empresaId, then pedidoId.
     */
    public long empresaId = 0;
    public long pedidoId = 0;
    /**
     * LoadBaixasTask writes here the keys and values it used for a query. It uses the same names
     * as the intent extras (nome, idempresa, idpedido) plus filtro_desde, filtro_ate, numero and
     * ds_cidade.
     */
    public Map<String, String> appliedFilters = new HashMap<>();
    /**
     * Bound as the second query parameter and matched against ifnull(t.tipo, 'R'), so titles with
     * a null tipo count as "R".
     */
    public String tipoTitulo = "R";
    /**
     * Created in onCreate before the first reload. Its start and end dates are used only when no
     * chip has a value.
     */
    public MonthPeriod period;

    public MonthNavListener monthListener = new MonthNavListener();

    /**
     * Shared by both arrow buttons and, wrapped in CommissionClickListener, by the month label.
     * Only a reference equal to monthLeftButton moves back; any other view moves forward.
     */
    public class MonthNavListener implements View.OnClickListener {
        public final HomeLstComisaoPorPagamentos owner = HomeLstComisaoPorPagamentos.this;

        @Override
        public void onClick(View v) {
            if (v == monthLeftButton)
                period.previous();
            else
                period.next();
            monthLabel.setText(period.formatLabel());
            // The new month affects the list only when no chip has a value, because reloadBaixas
            // uses period just as a fallback.
            reloadBaixas();
        }
    }

    /**
     * Menu of the "Filtrar" chip. Each choice adds a new chip and gives it item 0 to select again
     * and item 99 to remove it. It then sets the chip's listener and label key and opens the
     * matching input dialog at once.
     */
    public MenuButtonView.OnMenuItemClickListener topMenuListener = new MenuButtonView.OnMenuItemClickListener()
    {
        @Override
        public void onItemSelected(MenuButtonView sender, android.view.MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.menu_dt_pagamento:
                {
                    MenuButtonView btn = addFilterButton();

                    btn.button.setText(getString(R.string.data_pagamento1));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));

                    btn.listener = dataMenuListener;
                    // For a date chip, label holds the start key and caption holds the end key.
                    // reloadBaixas stores tag under label and detail under caption.
                    btn.label = "DT_PEDIDO_INI";
                    btn.caption = "DT_PEDIDO_FIM";
                    pickDateRange(btn);
                    break;
                }

                case R.id.menu_empresa: {
                    MenuButtonView btn = addFilterButton();

                    btn.button.setText(getString(R.string.empresa_1));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));

                    btn.listener = empresaMenuListener;
                    btn.label = "idempresa";
                    (new CompanySearchDialog(HomeLstComisaoPorPagamentos.this, "", new ComissaoMenuUpdater(HomeLstComisaoPorPagamentos.this, btn))).show();
                    break;
                }

                case R.id.menu_cidade:
                {
                    MenuButtonView btn = addFilterButton();

                    btn.button.setText(getString(R.string.cidade));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));

                    btn.listener = cidadeMenuListener;
                    btn.label = "ds_cidade";
                    promptText(btn);
                    break;
                }

                case R.id.menu_numero_titulo:
                {
                    MenuButtonView btn = addFilterButton();

                    btn.button.setText(getString(R.string.numero));
                    btn.inflateMenu(R.menu.menu_filtro);
                    btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    btn.addMenuItem(0, 99, 0, getString(R.string.excluir));

                    btn.listener = numeroMenuListener;
                    btn.label = "numero";
                    promptText(btn);
                    break;
                }
            }
        }
    };

    /**
     * Item 0 reopens the company search for this same chip. Item 99 removes the chip and reloads.
     */
    public MenuButtonView.OnMenuItemClickListener empresaMenuListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView sender, android.view.MenuItem item)
        {
            switch (item.getItemId())
            {
                case 0:
                {
                    (new CompanySearchDialog(HomeLstComisaoPorPagamentos.this, "", new ComissaoMenuUpdater(HomeLstComisaoPorPagamentos.this, sender))).show();
                    break;
                }

                case 99:
                {
                    // Removing the view is enough to drop its filter, because reloadBaixas
                    // rebuilds the map from the panel's children.
                    filterPanel.removeView(sender);
                    reloadBaixas();
                    break;
                }
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener dataMenuListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView sender, android.view.MenuItem item)
        {
            switch (item.getItemId()) {
                case 0:
                    pickDateRange(sender);
                    break;

                case 99:
                    filterPanel.removeView(sender);
                    reloadBaixas();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener numeroMenuListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView sender, android.view.MenuItem item)
        {
            switch (item.getItemId()) {
                case 0:
                    promptText(sender);
                    break;

                case 99:
                    filterPanel.removeView(sender);
                    reloadBaixas();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener cidadeMenuListener = new MenuButtonView.OnMenuItemClickListener() {
        @Override
        public void onItemSelected(MenuButtonView sender, android.view.MenuItem item)
        {
            switch (item.getItemId()) {
                case 0:
                    promptText(sender);
                    break;

                case 99:
                    filterPanel.removeView(sender);
                    reloadBaixas();
                    break;
            }
        }
    };

    /**
     * Runs the query off the UI thread. Results stay in these fields until onPostExecute publishes
     * them on the UI thread.
     */
    public class LoadBaixasTask extends AsyncTask
    {
        public final ArrayList<Balance> balances = new ArrayList<>();
        public BigDecimal totalPaid = BigDecimal.ZERO;
        public BigDecimal totalCommission = BigDecimal.ZERO;

        @Override
        public Object doInBackground(Object... params)
        {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            // The first two conditions carry ? placeholders, bound in rawQuery in order: logged
            // user id, then tipoTitulo. Any condition with a placeholder added ahead of them would
            // shift that binding.
            ArrayList<String> filters = AppHelpers.newListWith("t.idusuario = ?\n");

            filters.add("ifnull(t.tipo, 'R') = ?\n");

            if (hasQuery)
            {
                // %% yields a literal percent sign, so the query abc becomes e.nome like '%abc%',
                // a substring match.
                filters.add(String.format(" e.nome like '%%%s%%'\n", CommonUtils.escapeSql(query)));
                appliedFilters.put("nome", String.valueOf(query));
            }
            else if (empresaId > 0)
            {
                filters.add(String.format(" e.idempresa = %s\n", empresaId));
                appliedFilters.put("idempresa", String.valueOf(empresaId));
            }
            else if (pedidoId > 0)
            {
                filters.add(String.format(" b.idpedido = %s\n", pedidoId));
                appliedFilters.put("idpedido", String.valueOf(pedidoId));
            }
            else
            {
                // Chip filters are joined with AND. The date range compares epoch seconds of the
                // leading part of dt_baixa with the two yyyy-MM-dd values, and both ends are
                // inclusive.
                if (HomeLstComisaoPorPagamentos.this.filters.containsKey("DT_PEDIDO_INI"))
                {
                    filters.add(String.format(" strftime('%%s', substr(b.dt_baixa,1,11)) between strftime('%%s','%s') and strftime('%%s', '%s')\n", HomeLstComisaoPorPagamentos.this.filters.get("DT_PEDIDO_INI"),
                            HomeLstComisaoPorPagamentos.this.filters.get("DT_PEDIDO_FIM")));
                    appliedFilters.put("filtro_desde", HomeLstComisaoPorPagamentos.this.filters.get("DT_PEDIDO_INI"));
                    appliedFilters.put("filtro_ate", HomeLstComisaoPorPagamentos.this.filters.get("DT_PEDIDO_FIM"));
                }
                if (HomeLstComisaoPorPagamentos.this.filters.containsKey("idempresa"))
                {
                    filters.add(String.format(" e.idempresa = %s\n", HomeLstComisaoPorPagamentos.this.filters.get("idempresa")));
                    appliedFilters.put("idempresa", HomeLstComisaoPorPagamentos.this.filters.get("idempresa"));
                }
                if (HomeLstComisaoPorPagamentos.this.filters.containsKey("numero"))
                {
                    // Number is a prefix match ('%s%%' puts the wildcard only after the value).
                    // City below is a substring match.
                    filters.add(String.format(" t.numero like '%s%%'\n", HomeLstComisaoPorPagamentos.this.filters.get("numero")));
                    appliedFilters.put("numero", HomeLstComisaoPorPagamentos.this.filters.get("numero"));
                }

                if (HomeLstComisaoPorPagamentos.this.filters.containsKey("ds_cidade"))
                {
                    filters.add(String.format(" e.ds_cidade like '%%%s%%'\n", HomeLstComisaoPorPagamentos.this.filters.get("ds_cidade")));
                    appliedFilters.put("ds_cidade", HomeLstComisaoPorPagamentos.this.filters.get("ds_cidade"));
                }
            }

            String where = TextUtils.join(" and ", filters);
            // Selects idtitulo, idbaixa and idempresa, newest settlement first by dt_baixa. Only
            // idbaixa is read from the cursor.
            String sql = AppHelpers.concatFour(AppHelpers.concatFive(AppHelpers.concatFive("", " select\n", "\tt.idtitulo,\n", "\tb.idbaixa,\n", "\tt.idempresa\n"),
                            " from\n", "\ttitulos_baixas b\n", "\tjoin titulos t on b.idtitulo = t.idtitulo\n", "\tjoin empresas e on t.idempresa = e.idempresa\n"),
                    " where \n", where, " order by strftime('%s', b.dt_baixa) desc");

            Cursor c = db.getReadableDatabase().rawQuery(sql, new String[]{
                    String.valueOf(AppUtils.getLoggedUserId(HomeLstComisaoPorPagamentos.this)),
                    tipoTitulo});
            // On an empty result moveToFirst is false, so the loop is skipped and the list and
            // totals stay empty and zero.
            if (c.moveToFirst())
            {
                do
                {
                    Balance b = new Balance();
                    b.item = db.findBaixa(c.getLong(c.getColumnIndex("idbaixa")));
                    // A row is kept only when its settlement, its title and a non-zero order id
                    // all exist. Skipped rows add nothing to either total.
                    if (b.item != null)
                    {
                        // The title is looked up by the settlement's customerId field.
                        b.item.titleRecord = db.loadTitulo(b.item.customerId);
                        if (b.item.titleRecord != null && b.item.titleRecord.orderId != 0)
                        {
                            b.item.baseRecord = db.get_Pedido(b.item.titleRecord.orderId);
                            b.item.relatedRecord = db.getEmpresa(b.item.titleRecord.companyId);

                            // A missing company becomes an empty Company2, so the row still has a
                            // non-null relatedRecord.
                            if (b.item.relatedRecord == null)
                                b.item.relatedRecord = new Company2();

                            // BigDecimal.valueOf uses the double's shortest string form. So 0.1
                            // plus 0.2 sums to exactly 0.3 here, not 0.30000000000000004 as double
                            // addition would give.
                            totalPaid = totalPaid.add(BigDecimal.valueOf(b.item.settledAmount));
                            totalCommission = totalCommission.add(BigDecimal.valueOf(b.computeValue()));
                            balances.add(b);
                        }
                    }
                }
                while (c.moveToNext());
            }
            c.close();
            return "";
        }

        @Override
        public void onPostExecute(Object result)
        {
            // Replaces the whole list, so rows from the previous load never mix with new ones.
            adapter.clear();
            adapter.addAll(balances);
            AppHelpers.setFormattedDecimal(totalPaid, (TextView) findViewById(R.id.txt_titulos_pagos_vlr_pago));
            AppHelpers.setFormattedDecimal(totalCommission, (TextView) findViewById(R.id.txt_vlr_comissoes));
            // The no-data message is visible only when the task collected zero balances.
            noDataText.setVisibility(balances.size() == 0 ? View.VISIBLE : View.GONE);
            noDataText.setText(getString(R.string.sem_dados));
            adapter.notifyDataSetInvalidated();
            super.onPostExecute(result);
        }
    }

    /**
     * The "Filtrar" chip must be added first so it becomes child 0, which reloadBaixas skips.
     * period must exist before the first reloadBaixas call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_comissao_por_pagamento_activity);

        monthLeftButton = findViewById(R.id.img_mes_left);
        monthLabel = findViewById(R.id.txt_mes);
        monthRightButton = findViewById(R.id.img_mes_right);

        //Montando o topo da tela
        filterPanel = (FlowLayout) findViewById(R.id.flowPanel);

        // The panel is empty here, so addFilterButton gives this chip the filter icon.
        MenuButtonView filtrar = addFilterButton();
        filtrar.button.setText(getString(R.string.filtrar));
        filtrar.inflateMenu(R.menu.popup_add_filtro_titulos_baixas);
        filtrar.listener = topMenuListener;

        adapter = new CommissionSettlementAdapter(this);
        titulosList = (ListView) findViewById(R.id.lvTitulos);
        noDataText = (TextView) findViewById(R.id.txt_baixa_no_data);
        titulosList.setAdapter(adapter);
        titulosList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Balance b = (Balance) parent.getItemAtPosition(position);
                if (b == null)
                    return;
            }
        });

        // Extras can preselect a company, an order or a title type. Missing keys keep the field
        // defaults.
        Bundle b = getIntent().getExtras();

        if (b != null)
        {
            if (b.containsKey("nome"))
                b.getString("nome", "");
            if (b.containsKey("idempresa"))
                empresaId = b.getLong("idempresa", 0);
            if (b.containsKey("idpedido"))
                pedidoId = b.getLong("idpedido", 0);
            if (b.containsKey("tipo"))
                tipoTitulo = b.getString("tipo", "R");
        }

        new AccountLoader("");
        period = new MonthPeriod(2);
        monthLeftButton.setOnClickListener(monthListener);
        monthRightButton.setOnClickListener(monthListener);
        monthLabel.setText(period.formatLabel());
        monthLabel.setOnClickListener(new CommissionClickListener(monthListener));

        // First load. With no chips set yet, it uses the current period's range.
        reloadBaixas();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_titulos_baixas, menu);

        // The search view's hint is the customer label, and its callbacks go to onQueryTextSubmit
        // and onQueryTextChange.
        MenuItem searchItem = menu.findItem(R.id.search);
         SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(VMApp.getResourceString(R.string.cliente1));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Copies the adapter's current rows, so the export matches the list as last loaded with
        // its filters.
        if (item.getItemId() == R.id.action_imprimir_baixa_titulos)
        {
            ArrayList<Balance> items = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++)
                items.add(adapter.getSettlement(i));
            printBaixas(this, items);
        }

        return true;
    }

    /**
     * Submitting empty text sets hasQuery to false, so the chip and month filters apply again.
     */
    @Override
    public boolean onQueryTextSubmit(String newText)
    {
        query = newText;
        hasQuery = newText.length() > 0;
        reloadBaixas();
        return false;
    }

    /**
     * Clears any name search and reloads whatever newText holds, so each keystroke starts a new
     * load.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        query = "";
        hasQuery = "".length() > 0;
        reloadBaixas();
        return false;
    }

    /**
     * Only the first chip, when the panel is empty, gets the filter icon; later chips get the
     * overflow icon. Chips are appended, so panel order is creation order.
     */
    public MenuButtonView addFilterButton()
    {
        MenuButtonView btn = new MenuButtonView(this);
        btn.setImageResurce(filterPanel.getChildCount() == 0 ? getResources().getDrawable(R.drawable.img_filtro) : getResources().getDrawable(R.drawable.menu_overflow));
        filterPanel.addView(btn);
        return btn;
    }

    public final void reloadBaixas()
    {
        filters.clear();

        // child 0 is the "filtrar" button itself
        for (int i = 1; i < filterPanel.getChildCount(); i++)
        {
            MenuButtonView v = (MenuButtonView) filterPanel.getChildAt(i);

            // Chips whose tag text is empty are skipped, such as a new chip whose dialog was
            // cancelled.
            if (!v.getTagText().equals(""))
            {
                // The value is escaped before it is stored. A date chip also stores its end date
                // under its caption key, giving both DT_PEDIDO_INI and DT_PEDIDO_FIM.
                filters.put(v.getLabel(), CommonUtils.escapeSql(v.getTagText()));
                if ("DT_PEDIDO_INI".equals(v.getLabel()))
                    filters.put(v.getCaption(), v.getDetail());
            }
        }

        // The month range is used only when no chip has a value. Any chip filter replaces it.
        if (filters.size() == 0)
        {
            filters.put("DT_PEDIDO_INI", period.getStartDate().toDateString());
            filters.put("DT_PEDIDO_FIM", period.getEndDate().toDateString());
        }

        (new LoadBaixasTask()).execute();
    }

    /**
     * The dialog always opens preset to the calendar's current month, not to the month shown in
     * period.
     */
    public void pickDateRange(final MenuButtonView btn)
    {
        AppDate startDate = AppUtils2.firstDayOfMonth();
        AppDate endDate = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

        final DateFilterDialog dialog = new DateFilterDialog(this);
        dialog.dialog.setTitle(btn.getButtonText());
        dialog.setDateRange(startDate.date, endDate.date);
        dialog.dateRangeListener = new DateRangeListener()
        {
            @Override
            public void onDateRangeChanged(View sender, Date dateStart, Date dateEnd)
            {
                btn.button.setText(String.format("%s: %s - %s",
                        btn.getButtonText(),
                        (new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault())).format(dateStart),
                        (new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault())).format(dateEnd)));

                // Start and end go into tag and detail as yyyy-MM-dd. A null date or a formatting
                // failure leaves an empty string, and an empty tag makes reloadBaixas ignore the
                // chip.
                String date;
                try
                {
                    date = dateStart == null ? "" : android.text.format.DateFormat.format("yyyy-MM-dd", dateStart).toString();
                }
                catch (Exception e)
                {
                    date = "";
                }
                btn.tag = date;

                try
                {
                    date = dateEnd == null ? "" : android.text.format.DateFormat.format("yyyy-MM-dd", dateEnd).toString();
                }
                catch (Exception e)
                {
                    date = "";
                }
                btn.detail = date;
                reloadBaixas();
            }
        };
        dialog.dialog.show();
    }

    /**
     * Empty input is ignored, so the chip keeps its earlier value. Cancel does nothing, so a chip
     * that was just added stays with an empty tag and reloadBaixas skips it.
     */
    public void promptText(final MenuButtonView btn)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(btn.getButtonText());
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String text = input.getText().toString();
                if (text.isEmpty())
                    return;
                btn.button.setText(String.format("%s: %s", btn.getButtonText(), text));
                btn.tag = text;
                reloadBaixas();
            }
        });

        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alert.show();
    }

    /**
     * context is cast to Activity, so callers must pass an Activity. The chosen share option runs
     * ReportExporter2 over the given items.
     */
    public void printBaixas(Context context, List<Balance> items)
    {
        ShareOptionsDialog o = new ShareOptionsDialog((Activity) context, new ReportExporter2(this, context, items));
        o.options = 105;
        o.showOptions();
    }
}
