/*
 * Lists open bill titles (receivable or payable) for the logged-in user, filtered by month, by a
 * panel of filter buttons, or by a search query. onCreate reads the intent extras, builds the
 * first filter button, sets up the month period and calls reload. reload turns the filter buttons
 * into the shared filters map, falling back to the current month's due-date range, and starts
 * TitulosLoadTask. That task builds a parameterised WHERE clause, loads each matching title with
 * its company, sums the totals and fills the adapter on the UI thread. Each filter button's menu
 * either reopens its editor (item 0) or removes the button (item 99), and both paths end in
 * reload.
 */
package com.lannotro.vendas.drawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.lannotro.vendas.pedido.MenuButtonView.OnMenuItemClickListener;

import app.common.CommonUtils;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.TituloAdapter;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.dialogs.CompanySearchDialog;
import app.dialogs.ReceiptDialog;
import app.dialogs.ShareOptionsDialog;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.MenuButtonUpdater2;
import app.report.ReceivableReportSource;

import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HomeLstTitulosFragment extends AppCompatActivity implements SearchView.OnQueryTextListener {

	public static final int NO_VALUE = 0;
	/* members */
	public MonthPeriod period;
	public FlowLayout filterPanel;
	public ListView listView;
	/**
	 * Title type passed to the query; the query counts a null tipo as "R", and any value other
	 * than "R" gets the payable title in onCreate.
	 */
	public String titleType = "R";
	public View previousMonthView;
	public TextView monthText;
	public View nextMonthView;
	public TextView noDataText;
	public TituloAdapter adapter;
	/**
	 * Rebuilt on every reload: keys are filter button labels (plus captions for the date ranges)
	 * and values are the escaped text each button holds.
	 */
	public HashMap<String, String> filters = new HashMap<>();
	public boolean searching = false;
	public String searchQuery = "";
	/**
	 * Comma-separated account ids from the intent; they become an "in" clause with one placeholder
	 * per non-blank id.
	 */
	public String contaIds = "";

	public MonthClickListener monthClickListener = new MonthClickListener();

	/**
	 * Attached to the first panel button; each choice adds a new filter button whose items are 0
	 * (edit) and 99 (delete), sets the label used as the filters key, and opens that filter's
	 * editor at once.
	 */
	public OnMenuItemClickListener cidadeMenuListener = new OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			MenuButtonView btn;
			switch (item.getItemId()) {
				case R.id.menu_dt_emissao:
					btn = addFilterButton();
					btn.button.setText(getString(R.string.emissao_1));
					btn.inflateMenu(R.menu.menu_filtro);
					btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
					btn.listener = emissaoMenuListener;
					// For date buttons the label keys the start date and the caption keys the end
					// date; reload pairs them, and this emission pair is matched against
					// t.dt_cadastro.
					btn.label = "DT_ENTREGA_INI";
					btn.caption = "DT_ENTREGA_FIM";
					pickDateRange(btn);
					break;

				case R.id.menu_dt_vecimento:
					btn = addFilterButton();
					btn.button.setText(getString(R.string.vencimento));
					btn.inflateMenu(R.menu.menu_filtro);
					btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
					btn.listener = emissaoMenuListener;
					// The due-date pair is matched against t.dt_vencim, the same keys reload uses
					// for the month default.
					btn.label = "DT_PEDIDO_INI";
					btn.caption = "DT_PEDIDO_FIM";
					pickDateRange(btn);
					break;

				case R.id.menu_cidade:
					btn = addFilterButton();
					btn.button.setText(getString(R.string.cidade));
					btn.inflateMenu(R.menu.menu_filtro);
					btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
					btn.listener = vencimentoMenuListener;

					btn.label = "ds_cidade";
					editFilterText(btn);
					break;

				case R.id.menu_empresa:
					btn = addFilterButton();
					btn.button.setText(getString(R.string.empresa_1));
					btn.inflateMenu(R.menu.menu_filtro);
					btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
					btn.listener = empresaMenuListener;
					btn.label = "idempresa";
					// The dialog gets the button through a MenuButtonUpdater2 so the chosen
					// company can be written back to it.
					CompanySearchDialog dlg = new CompanySearchDialog(HomeLstTitulosFragment.this, "", new MenuButtonUpdater2(HomeLstTitulosFragment.this, btn));
					dlg.show();
					break;

				case R.id.menu_numero_titulo:
					btn = addFilterButton();
					btn.button.setText(getString(R.string.numero));
					btn.inflateMenu(R.menu.menu_filtro);
					btn.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					btn.addMenuItem(0, 99, 0, getString(R.string.excluir));
					btn.listener = numeroMenuListener;

					btn.label = "numero";
					editFilterText(btn);
					break;
			}
		}
	};

	/**
	 * The first button added gets the filter icon and later ones the overflow icon, which is why
	 * reload treats child 0 as the add-filter button.
	 */
	public MenuButtonView addFilterButton() {
		MenuButtonView view = new MenuButtonView(this);
		if (filterPanel.getChildCount() == 0)
			view.setImageResurce(getResources().getDrawable(R.drawable.img_filtro));
		else
			view.setImageResurce(getResources().getDrawable(R.drawable.menu_overflow));

		filterPanel.addView(view);
		return view;
	}

	public OnMenuItemClickListener empresaMenuListener = new OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					CompanySearchDialog dlg = new CompanySearchDialog(HomeLstTitulosFragment.this, "", new MenuButtonUpdater2(HomeLstTitulosFragment.this, view));
					dlg.show();
					break;

				case 99:
					filterPanel.removeView(view);
					reload();
					break;
			}
		}
	};

	public OnMenuItemClickListener emissaoMenuListener = new OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					pickDateRange(view);
					break;

				case 99:
					filterPanel.removeView(view);
					reload();
					break;
			}
		}
	};

	public OnMenuItemClickListener numeroMenuListener = new OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					editFilterText(view);
					break;
				case 99:
					filterPanel.removeView(view);
					reload();
					break;
			}

		}
	};
	public OnMenuItemClickListener vencimentoMenuListener = new OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					editFilterText(view);
					break;
				case 99:
					filterPanel.removeView(view);
					reload();
					break;
			}
		}
	};

	/**
	 * Must run after period and filterPanel exist, because it reads both; onCreate calls it last
	 * for that reason.
	 */
	public final void reload() {
		filters.clear();
		// the first child is the "add filter" button itself
		for (int i = 1; i < filterPanel.getChildCount(); ++i) {
			MenuButtonView btn = (MenuButtonView) filterPanel.getChildAt(i);
			// A button whose dialog was cancelled or left empty stays in the panel but adds no
			// filter.
			if (btn.getTagText().equals("")) continue;
			filters.put(btn.getLabel(), CommonUtils.escapeSql(btn.getTagText()));

			// Date-range buttons also carry the end date, keyed by their caption, so the query
			// gets both bounds of the range.
			if ("DT_PEDIDO_INI".equals(btn.getLabel()) || "DT_ENTREGA_INI".equals(btn.getLabel()))
				filters.put(btn.getCaption(), btn.getDetail());
		}

		// With no usable filter buttons, the due date is limited to the navigated month; any
		// filter button at all replaces this month limit.
		if (filters.size() == 0) {
			filters.put("DT_PEDIDO_INI", period.getStartDate().toDateString());
			filters.put("DT_PEDIDO_FIM", period.getEndDate().toDateString());
		}

		new TitulosLoadTask().execute();
	}

	/**
	 * Runs the query off the UI thread and keeps results and totals in its own fields so
	 * onPostExecute can read them on the UI thread.
	 */
	public class TitulosLoadTask extends AsyncTask<Void, Void, String> {
		public final ArrayList<BillTitle> results = new ArrayList<>();
		public BigDecimal totalValue;
		/**
		 * A chained assignment that starts both totals at zero.
		 */
		public BigDecimal totalBalance = totalValue = BigDecimal.ZERO;

		@Override
		public String doInBackground(Void... params) {
			DatabaseHelper cmd = DatabaseHelper.getInstance(getApplicationContext());
			ArrayList<String> criteria = new ArrayList<>();
			ArrayList<String> args = new ArrayList<>();
			// The first two placeholders are user id then type, so args must stay in this order;
			// the account ids are appended after them.
			criteria.add("t.idusuario = ?\n");
			args.add(String.valueOf(AppUtils.getLoggedUserId(HomeLstTitulosFragment.this)));

			criteria.add("ifnull(t.tipo, 'R') = ?\n");
			args.add(titleType);
			criteria.add("t.vlr_saldo > 0\n");

			// A search replaces every panel filter and the account-id filter; only the user, type
			// and open-balance conditions still apply.
			if (searching) {
				String text = CommonUtils.escapeSql(searchQuery);
				// %% is a literal percent for String.format, so the query becomes a contains match
				// on company name or title number.
				criteria.add(String.format(" (e.nome like '%%%s%%' or t.numero like '%%%s%%') \n", text, text));
			} else {
				if (filters.containsKey("DT_PEDIDO_INI"))
					criteria.add(String.format(" strftime('%%s', substr(t.dt_vencim,1,11)) between strftime('%%s','%s') and strftime('%%s', '%s')\n", filters.get("DT_PEDIDO_INI"), filters.get("DT_PEDIDO_FIM")));

				if (filters.containsKey("DT_ENTREGA_INI"))
					criteria.add(String.format(" strftime('%%s', substr(t.dt_cadastro,1,11)) between strftime('%%s','%s') and strftime('%%s', '%s')\n", filters.get("DT_ENTREGA_INI"), filters.get("DT_ENTREGA_FIM")));

				if (filters.containsKey("idempresa"))
					criteria.add(String.format(" e.idempresa = %s\n", filters.get("idempresa")));

				if (filters.containsKey("numero"))
					criteria.add(String.format(" t.numero like '%s%%'\n", filters.get("numero")));

				if (filters.containsKey("ds_cidade"))
					criteria.add(String.format(" e.ds_cidade like '%%%s%%'\n", filters.get("ds_cidade")));

				if (!TextUtils.isEmpty(contaIds)) {
					ArrayList<String> marks = new ArrayList<>();
					// Example: " 3, ,5" skips the blank entry, adds "3" and "5" to args, and
					// yields "t.idconta in (?,?)".
					for (String id : contaIds.split(",")) {
						String value = id.trim();
						if (value.isEmpty()) continue;
						marks.add("?");
						args.add(value);
					}
					// If every entry is blank, no clause is added, so the account filter has no
					// effect.
					if (!marks.isEmpty())
						criteria.add(String.format("t.idconta in (%s)\n", TextUtils.join(",", marks)));
				}
			}

			// Every criterion, mandatory or not, is joined with "and", so a title must match all
			// active filters.
			String where = TextUtils.join(" and ", criteria);
			String sql = "";
			sql = sql + " select\n" + "\tt.idtitulo\n" + " from\n" + "\ttitulos t\n";
			sql = sql + "\tleft join empresas e on e.idempresa = t.idempresa\n" + " where\n" + where + " order by strftime('%s', t.dt_vencim)\n";

			Cursor c = cmd.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
			// Caches companies for this run so titles from the same company load it from the
			// database only once.
			HashMap<Long, Company2> companies = new HashMap<Long, Company2>();

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Each row holds only an id; loadTitulo fetches the full title, so the
						// cost is one lookup per row.
						BillTitle t = cmd.loadTitulo(c.getLong(c.getColumnIndex("idtitulo")));
						if (!companies.containsKey(t.companyId))
							companies.put(t.companyId, cmd.getEmpresa(t.companyId));

						t.company = companies.get(t.companyId);
						// The double amounts are summed through BigDecimal so the running totals
						// do not build up floating-point error.
						totalValue = totalValue.add(BigDecimal.valueOf(t.totalValue));
						totalBalance = totalBalance.add(BigDecimal.valueOf(t.balance));
						results.add(t);
					} while (c.moveToNext());
				}
				c.close();
			}

			return "";
		}

		@Override
		public void onPostExecute(String s2) {
			// The list is replaced rather than appended, so results from earlier runs never mix
			// with new ones.
			adapter.clear();
			adapter.addAll(results);

			// The empty-state text is shown only when the query returned no titles.
			noDataText.setVisibility(results.size() == 0 ? View.VISIBLE : View.GONE);
			noDataText.setText(getString(R.string.sem_dados));

			TextView t = (TextView) findViewById(R.id.txt_titulos_vlr_titulos);
			AppHelpers.setFormattedDecimal(totalValue, t);

			t = (TextView) findViewById(R.id.txt_titulos_vlr_saldo);
			AppHelpers.setFormattedDecimal(totalBalance, t);
			adapter.notifyDataSetInvalidated();
			super.onPostExecute(s2);
		}
	}

	/* open date range picker and reload the page */
	public void pickDateRange(final MenuButtonView menuButton) {
		// The picker always opens on the current calendar month, not on the month shown by the
		// navigator.
		AppDate st = AppUtils2.firstDayOfMonth();
		AppDate en = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

		DateFilterDialog filter = new DateFilterDialog(this);
		filter.dialog.setTitle(menuButton.getButtonText());
		filter.setDateRange(st.date, en.date);
		filter.dateRangeListener = new DateRangeListener() {
			@Override
			public void onDateRangeChanged(View v, Date startDate, Date endDate) {
				SimpleDateFormat fmt = new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale.getDefault());
				String rangeText = String.format("%s: %s - %s", menuButton.getButtonText(), fmt.format(startDate), fmt.format(endDate));

				menuButton.button.setText(rangeText);

				String start = "";
				if (startDate != null) {
					try {
						// Stored as yyyy-MM-dd so reload can pass it straight into strftime; if
						// formatting fails the tag stays empty and reload skips the button.
						start = DateFormat.format("yyyy-MM-dd", startDate).toString();
					} catch (Exception e) {
						start = "";
					}
				}
				menuButton.tag = start;

				String end = "";
				if (endDate != null) {
					try {
						end = DateFormat.format("yyyy-MM-dd", endDate).toString();
					} catch (Exception e) {
						end = "";
					}
				}
				// The end date goes into detail, which reload copies under the button's caption
				// key.
				menuButton.detail = end;
				reload();
			}
		};
		filter.dialog.show();
	}

	/* display a edittext dialog to enter filter text */
	public void editFilterText(final MenuButtonView menuButton) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(menuButton.getButtonText());
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String val = input.getText().toString();
				// Empty input leaves the button unchanged and does not reload, so a newly added
				// button keeps an empty tag and is ignored.
				if (val.isEmpty()) return;
				menuButton.button.setText(String.format("%s: %s", menuButton.getButtonText(), val));
				menuButton.tag = val;
				reload();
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
		switch (resultCode) {
			case RESULT_OK:
				if (data != null) {
					long id = data.getExtras().getLong("idbaixa");
					if (id > 0) {
						ArrayList<Long> ids = new ArrayList<Long>();
						ids.add(id);
						ReceiptDialog dlg = new ReceiptDialog(this, ids);
						dlg.showDialog();
					}
				}
				reload();
				break;
		}
	}

	/**
	 * Shared by both arrows; any view other than previousMonthView moves the period forward.
	 */
	public class MonthClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == previousMonthView) period.previous();
			else period.next();

			// The label is refreshed before reload so it matches the month the default due-date
			// filter will use.
			monthText.setText(period.formatLabel());
			reload();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_titulos_activity);
		previousMonthView				= findViewById(R.id.img_mes_left);
		monthText				= (TextView) findViewById(R.id.txt_mes);
		nextMonthView				= findViewById(R.id.img_mes_right);
		// filterPanel has to be assigned before addFilterButton, which reads its child count.
		filterPanel = (FlowLayout) findViewById(R.id.flowPanel);

		// Created while the panel is still empty, so this button becomes child 0 with the filter
		// icon.
		MenuButtonView btnFilter = addFilterButton();
		btnFilter.button.setText(getString(R.string.filtrar));
		btnFilter.inflateMenu(R.menu.popup_add_filtro_titulos);
		btnFilter.listener = cidadeMenuListener;

		adapter = new TituloAdapter(this, null);
		listView = (ListView) findViewById(R.id.lvTitulos);
		noDataText = (TextView) findViewById(R.id.txt_tit_no_data);
		listView.setAdapter(adapter);

		Bundle extras = getIntent().getExtras();
		long timeInMillis = 0;
		String group = "";
		// Every extra is optional; missing keys keep the defaults of type "R", no group, no
		// account ids and no starting time.
		if (extras != null) {
			if (extras.containsKey("tipo"))
				titleType = extras.getString("tipo", "R");

			if (extras.containsKey("grupo"))
				group = extras.getString("grupo", "");

			if (extras.containsKey("commatext_contas"))
				contaIds = extras.getString("commatext_contas", "");

			if (extras.containsKey("timeinmillis"))
				timeInMillis = extras.getLong("timeinmillis");
		}

		new AccountLoader(group);

		period = new MonthPeriod(2);
		// A positive timeinmillis extra moves the period to that moment; otherwise the period's
		// own default is kept.
		if (timeInMillis > 0)
			period.setFromMillis(timeInMillis);

		previousMonthView.setOnClickListener(monthClickListener);
		nextMonthView.setOnClickListener(monthClickListener);
		monthText.setText(period.formatLabel());
		monthText.setOnClickListener(new MonthLabelClickListener(monthClickListener));
		setTitle(getString(titleType.equals("R") ? R.string.title_activity_lst_titulos_receber : R.string.title_activity_lst_titulos_pagar));
		reload();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_titulos, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setQueryHint(VMApp.getResString(R.string.nome_ou_parcela));
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_imprimir_titulos:
				// Collects exactly what the adapter currently shows, so the report matches the
				// active filters or search.
				ArrayList<BillTitle> all = new ArrayList<>();
				for (int i = 0; i < adapter.getCount(); i++)
					all.add(adapter.getItem(i));

				ShareOptionsDialog dlg = new ShareOptionsDialog(this, new ReceivableReportSource(this, all, this));
				dlg.options = 127;
				dlg.showOptions();
				break;
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Any change to the query text turns search mode off and reloads with the panel filters;
		// only a submit turns search mode on.
		searchQuery = "";
		searching = searchQuery.length() > 0;
		reload();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchQuery = query;
		// Submitting an empty query also ends search mode, because searching depends on the length
		// of the text.
		searching = searchQuery.length() > 0;
		reload();
		return false;
	}
}
