/*
 * Lists payment settlements for the logged-in user and shows the sum of their settled amounts,
 * narrowed by a month period, intent extras, a search query or filter buttons the user adds to a
 * flow panel. Every filter change, month step or search ends in reloadList, which rebuilds the
 * filters map from the panel's buttons and starts a BaixasLoadTask. That task assembles a
 * parameterised SQL query off the UI thread, loads each matching settlement with its title,
 * company and charge, and fills the adapter. Tapping a row opens either a BaixaActions dialog or a
 * three-choice options dialog. The options menu can hand the currently listed rows to a report
 * builder.
 */
package com.lannotro.vendas.drawer;

import app.report.BaixasRefreshListener;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.ui.AppHelpers;
import app.ui2.BaixaAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.dialogs.CompanySearchDialog;
import app.dialogs.ReceiptDialog;
import app.dialogs.ShareOptionsDialog;
import app.dialogs.TitleFormDialog;
import app.core.period.AccountLoader;
import app.core.period.BaixaActions;
import app.core.period.MonthPeriod;
import app.listener.ErrorListener;
import app.report.DeleteBaixaListener;
import app.report.ReportFileBuilder;
import app.report.SelectBaixaListener;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HomeLstBaixasFragment extends AppCompatActivity implements SearchView.OnQueryTextListener  {
    /**
     * Settlement type compared against ifnull(t.tipo, 'R') in the query; "R" also selects the
     * received-payments title in onCreate, and any other value selects the other title.
     */
    public String tipo = "R";

    /**
     * Comma-separated account ids from the intent; blank entries are dropped when the query's IN
     * list is built.
     */
    public String accountIds = "";

    public String searchText = "";
    public boolean searchActive = false;

    /**
     * Both ids come from the intent; a value above zero replaces every panel filter in the query,
     * with companyId checked before orderId.
     */
    public long companyId = 0;
    public long orderId = 0;

    /**
     * Keys and values of the filters the last load applied, written by BaixasLoadTask.
     */
    public Map<String, String> filterLabels = new HashMap<String, String>();

    public static final int FILTER_NONE = 0;

    /**
     * Rebuilt from the panel on each reloadList, keyed by each button's label (plus DT_PEDIDO_FIM
     * for a date button).
     */
    public HashMap<String, String> filters = new HashMap<String, String>();
    public MonthNavListener  monthNavListener = new MonthNavListener();
    /**
     * Month shown in monthText; its start and end dates become the default date range when no
     * panel filter has a value.
     */
    public MonthPeriod period;
    public View monthLeftButton;
    public View monthRightButton;
    public FlowLayout filterPanel;
    public TextView monthText;

    public ListView listView;
    public TextView emptyView;
    public BaixaAdapter adapter;

    /**
     * The first button added to the empty panel gets the filter icon and serves as the "add
     * filter" menu; every later button gets the overflow icon and is a filter that reloadList
     * reads.
     */
    public MenuButtonView createFilterButton() {
        MenuButtonView view = new MenuButtonView(this);
        view.setImageResurce(filterPanel.getChildCount() == 0
                ? getResources().getDrawable(R.drawable.img_filtro)
                : getResources().getDrawable(R.drawable.menu_overflow));
        filterPanel.addView(view);
        return view;
    }

    /**
     * Handles the "add filter" menu: each choice appends a new button, gives it a select item (id
     * 0) and a remove item (id 99), sets the key its value will be stored under, and opens the
     * matching picker at once.
     */
    public MenuButtonView.OnMenuItemClickListener filterMenuListener = new MenuButtonView.OnMenuItemClickListener() {

        @Override
        public void onItemSelected(MenuButtonView button, MenuItem item) {
            MenuButtonView filterButton = null;
            switch(item.getItemId()) {
                case R.id.menu_empresa:
                    filterButton = createFilterButton();
                    filterButton.button.setText(getString(R.string.empresa_1));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = companyMenuListener;
                    filterButton.label = "idempresa";
                    // The new button goes to SelectBaixaListener together with the company search
                    // dialog.
                    new CompanySearchDialog(HomeLstBaixasFragment.this, "", new SelectBaixaListener(
                            HomeLstBaixasFragment.this, filterButton)).show();
                    break;
                case R.id.menu_dt_pagamento:
                    filterButton = createFilterButton();
                    filterButton.button.setText(getString(R.string.data_pagamento1));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = paymentDateMenuListener;
                    // A date button carries two keys: label for the start date held in tag,
                    // caption for the end date held in detail.
                    filterButton.label = "DT_PEDIDO_INI";
                    filterButton.caption = "DT_PEDIDO_FIM";
                    showDateRangePicker(filterButton);
                    break;
                case R.id.menu_numero_titulo:
                    filterButton = createFilterButton();
                    filterButton.button.setText(getString(R.string.numero));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = numberMenuListener;
                    filterButton.label = "numero";
                    showTextFilterDialog(filterButton);
                    break;

                case R.id.menu_cidade:
                    filterButton = createFilterButton();
                    filterButton.button.setText(getString(R.string.cidade));
                    filterButton.inflateMenu(R.menu.menu_filtro);
                    filterButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    filterButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    filterButton.listener = cityMenuListener;
                    filterButton.label = "ds_cidade";
                    showTextFilterDialog(filterButton);
                    break;
            }
        }
    };

    /**
     * Shared pattern for this and the next three listeners: item 0 reopens the picker for the same
     * button, item 99 removes the button and reloads so its value drops out of the query.
     */
    public MenuButtonView.OnMenuItemClickListener companyMenuListener = new MenuButtonView.OnMenuItemClickListener() {

        @Override
        public void onItemSelected(MenuButtonView button, MenuItem item) {
            switch(item.getItemId()) {
                case 0:
                    new CompanySearchDialog(HomeLstBaixasFragment.this, "", new SelectBaixaListener(HomeLstBaixasFragment.this, button)).show();
                    break;
                case 99:
                    filterPanel.removeView(button);
                    reloadList();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener paymentDateMenuListener = new MenuButtonView.OnMenuItemClickListener() {

        @Override
        public void onItemSelected(MenuButtonView button, MenuItem item) {
            switch(item.getItemId()) {
                case 0:
                    showDateRangePicker(button);
                    break;
                case 99:
                    filterPanel.removeView(button);
                    reloadList();
                    break;
            }
        }
    };

    public MenuButtonView.OnMenuItemClickListener numberMenuListener = new MenuButtonView.OnMenuItemClickListener() {

        @Override
        public void onItemSelected(MenuButtonView button, MenuItem item) {
            switch(item.getItemId()) {
                case 0:
                    showTextFilterDialog(button);
                    break;
                case 99:
                    filterPanel.removeView(button);
                    reloadList();
                    break;
            }
        }

    };

    public MenuButtonView.OnMenuItemClickListener cityMenuListener = new MenuButtonView.OnMenuItemClickListener() {

        @Override
        public void onItemSelected(MenuButtonView button, MenuItem item) {
            switch(item.getItemId()) {
                case 0:
                    showTextFilterDialog(button);
                    break;
                case 99:
                    filterPanel.removeView(button);
                    reloadList();
                    break;
            }
        }
        
    };

    /**
     * Buttons whose tag text is empty, such as one whose picker was cancelled, add nothing to the
     * filters map.
     */
    public final void reloadList() {
        this.filters.clear();
        // the first child is the "add filter" button itself
        for (int i = 1; i < this.filterPanel.getChildCount(); i++) {
            MenuButtonView button = (MenuButtonView) this.filterPanel.getChildAt(i);
            if (!button.getTagText().equals("")) {
                this.filters.put(button.getLabel(), button.getTagText());
                if ("DT_PEDIDO_INI".equals(button.getLabel())) {
                    this.filters.put(button.getCaption(), button.getDetail());
                }
            }
        }
        // With no filter set, the shown month is used; for example a period covering one month
        // yields its first and last day as DT_PEDIDO_INI and DT_PEDIDO_FIM.
        if (this.filters.size() == 0) {
            this.filters.put("DT_PEDIDO_INI", this.period.getStartDate().toDateString());
            this.filters.put("DT_PEDIDO_FIM", this.period.getEndDate().toDateString());
        }
        // A new task per call, since an AsyncTask instance can be executed only once.
        BaixasLoadTask task = new BaixasLoadTask();
        task.execute();
    }

    /**
     * The dialog always opens on the current calendar month's range, not on the button's earlier
     * value or the navigated month.
     */
    public void showDateRangePicker(final MenuButtonView button) {
        AppDate firstDayOfMonth = AppUtils2.firstDayOfMonth();
        AppDate endOfMonth = AppUtils2.endOfMonth(java.util.Calendar.getInstance());
        DateFilterDialog dialog = new DateFilterDialog(this);
        dialog.dialog.setTitle(button.getButtonText());
        dialog.setDateRange(firstDayOfMonth.date, endOfMonth.date);
        dialog.dateRangeListener = new DateRangeListener() {

            @Override
            public void onDateRangeChanged(View view, Date start, Date end) {
                // The button text shows both dates with the dd_mm_yyyy pattern from resources,
                // while the stored values use yyyy-MM-dd for the SQL comparison.
                String format = "%s: %s - %s";
                String text = String.format(format, button.getButtonText(),
                        new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale.getDefault()).format(start),
                        new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale.getDefault()).format(end));
                button.button.setText(text);
                String fromDate = "";
                if (start != null) {
                    try {
                        fromDate = DateFormat.format("yyyy-MM-dd", start).toString();
                    } catch (Exception ignore) {
                    }
                }
                // A null start leaves tag empty, so reloadList skips this button entirely, end
                // date included.
                button.tag = fromDate;
                String toDate = "";
                if (end != null) {
                    try {
                        toDate = DateFormat.format("yyyy-MM-dd", end).toString();
                    } catch (Exception ignore) {
                    }
                }
                // Stored in detail because reloadList reads the end date through getDetail under
                // the caption key.
                button.detail = toDate;
                reloadList();
            }
        };
        dialog.dialog.show();
    }

    /**
     * Single text-entry dialog shared by the number and city filters; the value is kept in the
     * button's tag.
     */
    public void showTextFilterDialog(final MenuButtonView button) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(button.getButtonText());
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filterValue = input.getText().toString();
                // An empty entry closes the dialog without touching the button, so a freshly added
                // button keeps an empty tag and stays inactive.
                if (filterValue.isEmpty()) {
                    return;
                }
                String text = String.format("%s: %s", button.getButtonText(), filterValue);
                button.button.setText(text);
                button.tag = filterValue;
                reloadList();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_titulos_pagos_activity);
        monthLeftButton = findViewById(R.id.img_mes_left);
        monthText = (TextView) findViewById(R.id.txt_mes);
        monthRightButton = findViewById(R.id.img_mes_right);
        filterPanel = (FlowLayout) findViewById(R.id.flowPanel);
        // Must be the panel's first child: reloadList starts at index 1 and casts every later
        // child to MenuButtonView.
        MenuButtonView filterButton = createFilterButton();
        filterButton.button.setText(getString(R.string.filtrar));
        filterButton.inflateMenu(R.menu.popup_add_filtro_titulos_baixas);
        filterButton.listener = filterMenuListener;
        this.adapter = new BaixaAdapter(this);
		this.listView = (ListView) findViewById(R.id.lvTitulos);
		this.emptyView = (TextView) findViewById(R.id.txt_baixa_no_data);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PaymentSettlement baixa = (PaymentSettlement) parent.getItemAtPosition(position);
				if (baixa == null) {
					return;
				}

				// Uses the BaixaActions dialog when AppUtils.isFinancePanelUsed returns true,
				// reloading the list when its ErrorListener is called; otherwise shows the choice
				// list whose indices BaixaOptionsListener maps.
				if (AppUtils.isFinancePanelUsed()) {
				    AccountLoader accountLoader = new AccountLoader("");
					final BaixaActions dialog = new BaixaActions(parent.getContext(), accountLoader, baixa, new ErrorListener() {
						@Override
						public void onError(final Object result) {
							reloadList();
						}
					});
					dialog.show();

				} else {
					// Order matters: index 0 prints a receipt, 1 shows the title, 2 deletes, as
					// switched on in BaixaOptionsListener.
					String[] choices = {VMApp.getResString(R.string.imprimir_recibo), VMApp.getResString(R.string.ver_parcela), VMApp.getResString(R.string.excluir)};
					BaixaOptionsListener listener = new BaixaOptionsListener(baixa);
					new AlertDialog.Builder(HomeLstBaixasFragment.this)
						.setTitle(VMApp.getResString(R.string.opcoes))
						.setSingleChoiceItems(choices, -1, listener)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
		                    public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				}
		    }
		});

        long timers = 0;
		Bundle extras = getIntent().getExtras();
		String accountGroup = "";
		if (extras != null) {
			if (extras.containsKey("nome")) {
				extras.getString("nome", "");
			}
			if (extras.containsKey("idempresa")) {
				this.companyId = extras.getLong("idempresa", 0);
			}

			if (extras.containsKey("idpedido")) {
				this.orderId = extras.getLong("idpedido", 0);
			}

			if (extras.containsKey("tipo")) {
				this.tipo = extras.getString("tipo", "R");
			}

			if (extras.containsKey("grupo")) {
				accountGroup = extras.getString("grupo", "");
			}

			if (extras.containsKey("commatext_contas")) {
			    this.accountIds = extras.getString("commatext_contas", "");
            }

            // A positive timestamp moves the period to that moment's month; zero or absent keeps
            // the current month.
            if (extras.containsKey("timeinmillis")) {
                timers = extras.getLong("timeinmillis");
            }
		}

        new AccountLoader(accountGroup);
		// The period must exist before reloadList runs, because an empty filters map falls back to
		// its dates.
		period = new MonthPeriod(Calendar.MONTH);
		if (timers > 0) {
		    period.setFromMillis(timers);
		}

		monthLeftButton.setOnClickListener(monthNavListener);
		monthRightButton.setOnClickListener(monthNavListener);
		monthText.setText(period.formatLabel());
		monthText.setOnClickListener(new BaixasRefreshListener(monthNavListener));
		
		// Title depends on tipo, which must already be read from the extras above.
		this.setTitle(getString(tipo.equals("R") ? R.string.title_activity_lst_titulos_pagtos_recebidos : R.string.title_activity_lst_titulos_pagtos_efetuados));
        reloadList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_titulos_baixas, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(VMApp.getResString(R.string.nome_ou_parcela));
		// Search callbacks go to onQueryTextChange and onQueryTextSubmit in this activity.
		searchView.setOnQueryTextListener(this);
		return true;
	}

    /**
     * Runs the query in doInBackground and touches views only in onPostExecute; results are kept
     * in the task's fields between the two.
     */
    public class BaixasLoadTask extends AsyncTask<Void, Void, String> {
        public final ArrayList<PaymentSettlement> baixas = new ArrayList<>();
        public BigDecimal totalPago = BigDecimal.ZERO;

        /**
         * Builds parallel lists: each clause in filter may hold ? placeholders, and args must
         * receive values in the same order, since rawQuery binds them by position.
         */
        @Override
        public String doInBackground(Void... params) {
            final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            ArrayList<String> filter = new ArrayList<>();
            ArrayList<String> args = new ArrayList<>();
            // These two clauses are always present, so the where clause is never empty.
            filter.add("t.idusuario = ?\n");
            args.add(String.valueOf(AppUtils.getLoggedUserId(HomeLstBaixasFragment.this)));
            filter.add("ifnull(t.tipo, 'R') = ?\n");
            args.add(String.valueOf(tipo));
            // Only one branch applies: an active search, then companyId, then orderId, then panel
            // filters with account ids. Any earlier match ignores panel filters and accountIds.
            if (searchActive) {
                // Searching "ana" binds "%ana%" twice, matching company names or title numbers
                // that contain it.
                String searchTerm = "%" + searchText + "%";
                filter.add(" (e.nome like ? or t.numero like ?) \n");
                args.add(searchTerm);
                args.add(searchTerm);
                filterLabels.put("nome", String.valueOf(searchText));
            } else if (companyId > 0) {
                // The id is a long formatted straight into the SQL rather than bound.
                filter.add(String.format(" e.idempresa = %s\n", companyId));
                filterLabels.put("idempresa", String.valueOf(companyId));
            } else if (orderId > 0) {
                filter.add(String.format(" b.idpedido = %s\n", orderId));
                filterLabels.put("idpedido", String.valueOf(orderId));
            } else {
                if (filters.containsKey("DT_PEDIDO_INI")) {
                    // Both sides are converted with strftime('%s') and compared with BETWEEN,
                    // which includes both ends; the stored date is cut to its first 11 characters
                    // first.
                    filter.add(" strftime('%s', substr(b.dt_baixa,1,11)) between strftime('%s', ?) and strftime('%s', ?)\n");
                    args.add(String.valueOf(filters.get("DT_PEDIDO_INI")));
                    args.add(String.valueOf(filters.get("DT_PEDIDO_FIM")));
                    filterLabels.put("filtro_desde", filters.get("DT_PEDIDO_INI"));
                    filterLabels.put("filtro_ate", filters.get("DT_PEDIDO_FIM"));
                }
                if (filters.containsKey("idempresa")) {
                    filter.add(" e.idempresa = ?\n");
                    args.add(String.valueOf(filters.get("idempresa")));
                    filterLabels.put("idempresa", filters.get("idempresa"));
                }
                if (filters.containsKey("numero")) {
                    filter.add(" t.numero like ?\n");
                    // Prefix match: "12" becomes "12%", so 12, 120 and 1234 all match.
                    args.add(filters.get("numero") + "%");
                    filterLabels.put("numero", filters.get("numero"));
                }
                if (filters.containsKey("ds_cidade")) {
                    filter.add(" e.ds_cidade like ?\n");
                    // Substring match on the city name, wrapping the text in % on both sides.
                    args.add("%" + filters.get("ds_cidade") + "%");
                    filterLabels.put("ds_cidade", filters.get("ds_cidade"));
                }
                // Example: "3, ,7" trims to 3, "" and 7; the blank is skipped, giving "t.idconta
                // in (?, ?)" with args 3 and 7. If every entry is blank, no clause is added.
                if (!TextUtils.isEmpty(accountIds)) {
                    ArrayList<String> placeholders = new ArrayList<>();
                    for (String accountId : accountIds.split(",")) {
                        String value = accountId.trim();
                        if (!value.isEmpty()) {
                            placeholders.add("?");
                            args.add(value);
                        }
                    }
                    if (!placeholders.isEmpty()) {
                        filter.add(String.format("t.idconta in (%s)\n", TextUtils.join(", ", placeholders)));
                    }
                }
            }
            // Clauses are joined with "and"; rows come back newest settlement date first.
            String sql = " select\n" + "\tt.idtitulo,\n" + "\tb.idbaixa,\n" + "\tt.idempresa\n"
                + " from\n" + "\ttitulos_baixas b\n" + "\tjoin titulos t on b.idtitulo = t.idtitulo\n" + "\tjoin empresas e on t.idempresa = e.idempresa\n"
                + " where \n" + TextUtils.join(" and ", filter)
                + " order by strftime('%s', b.dt_baixa) desc";
            SQLiteDatabase conn = db.getReadableDatabase();
            Cursor cursor = conn.rawQuery(sql, args.toArray(new String[0]));
            // Only the settlement id column is used; each row is then loaded in full through
            // separate DatabaseHelper calls.
            if (cursor.moveToFirst()) {
                do {
                    long paymentSettlementId = cursor.getLong(cursor.getColumnIndex("idbaixa"));
                    PaymentSettlement paymentSettlement = db.findBaixa(paymentSettlementId);
                    // The title is looked up from customerId, and its companyId then loads the
                    // company record.
                    paymentSettlement.titleRecord = db.loadTitulo(paymentSettlement.customerId);
                    paymentSettlement.relatedRecord = db.getEmpresa(paymentSettlement.titleRecord.companyId);
                    paymentSettlement.sourceRecord = db.loadCharge(paymentSettlement.chargeId);
                    // Settled amounts are summed as BigDecimal so the total keeps exact decimal
                    // places.
                    totalPago = totalPago.add(BigDecimal.valueOf(paymentSettlement.settledAmount));
                    baixas.add(paymentSettlement);
                } while(cursor.moveToNext());
            }
            cursor.close();
            // The returned string carries no data; results travel in baixas and totalPago.
            return "";
        }

        /**
         * Replaces the adapter contents entirely and shows the empty-state text only when the
         * query returned no rows.
         */
        @Override
        public void onPostExecute(String result) {
            adapter.clear();
            adapter.addAll(baixas);
            // set total
            TextView vtxtTotalPago = HomeLstBaixasFragment.this.findViewById(R.id.txt_titulos_pagos_vlr_pago);
            AppHelpers.setFormattedDecimal(totalPago, vtxtTotalPago);
            emptyView.setVisibility(baixas.size() == 0 ? View.VISIBLE : View.GONE);
            emptyView.setText(getString(R.string.sem_dados));
            adapter.notifyDataSetInvalidated();
            super.onPostExecute(result);
        }
	}


	/**
	 * Holds the tapped settlement so the chosen action applies to that row.
	 */
	public class BaixaOptionsListener implements DialogInterface.OnClickListener {
		public PaymentSettlement item;
		public BaixaOptionsListener(PaymentSettlement item) {
			this.item = item;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case 0:
                    ArrayList<Long> settlementIds = new ArrayList<Long>();
                    settlementIds.add(this.item.recordId);
                    // The receipt dialog takes a list of ids; here it holds only this settlement's
                    // recordId.
                    new ReceiptDialog(HomeLstBaixasFragment.this, settlementIds).showDialog();
                    break;
				case 1:
                    DatabaseHelper db = DatabaseHelper.getInstance(HomeLstBaixasFragment.this);
                    // The title is loaded from customerId, as in BaixasLoadTask, and shown in
                    // TitleFormDialog with true passed as its third argument.
                    BillTitle title = db.loadTitulo(this.item.customerId);
					new TitleFormDialog(HomeLstBaixasFragment.this, title, true, null).dialog.show();
					break;
				case 2:
                    PaymentSettlement settlement = this.item;
                    BaixaAdapter adapter1 = adapter;
                    // Deletion asks for confirmation first; DeleteBaixaListener receives the
                    // settlement and the adapter when OK is pressed.
                    new AlertDialog.Builder(HomeLstBaixasFragment.this)
                            .setTitle(VMApp.getResString(R.string.excluir_pagamento))
                            .setMessage(getString(R.string.deseja_apagar_este_pagamento))
                            .setPositiveButton(getString(android.R.string.ok), new DeleteBaixaListener(HomeLstBaixasFragment.this, settlement, adapter1))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
					break;
			}
            // Closes the choice list whichever option was picked, including the delete
            // confirmation case.
            dialog.dismiss();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_imprimir_baixa_titulos:
                // The report gets exactly the rows now in the adapter, so it reflects the active
                // filters and search.
                ArrayList<PaymentSettlement> records = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    records.add(adapter.itemAt(i));
                }
				ReportFileBuilder reportBuilder = new ReportFileBuilder(this, HomeLstBaixasFragment.this, records, tipo);
                ShareOptionsDialog printerDialog = new ShareOptionsDialog(this, reportBuilder);
                printerDialog.options = 121;
                printerDialog.showOptions();
				break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}
	
	/**
	 * One instance serves both arrows: the left arrow steps back a month and any other view steps
	 * forward, then the label and list refresh.
	 */
	public class MonthNavListener implements View.OnClickListener {
        public final HomeLstBaixasFragment fragment = HomeLstBaixasFragment.this;
		@Override
		public void onClick(View view) {
			if (view == monthLeftButton) {
				period.previous();
			} else {
				period.next();
			}
			monthText.setText(period.formatLabel());
            reloadList();
		}
	}

    /**
     * Clears searchText, which turns the search off, and reloads the list on every text change.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchText = "";
        searchActive = (searchText.length() > 0);
        reloadList();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query ) {
        searchText = query;
        searchActive = (searchText.length() > 0);
        reloadList();
        return false;
    }
}
