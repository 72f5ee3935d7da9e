/*
 * Shows the logged-in user's stock movements in a list, narrowed either by a product-name search
 * or by filter buttons in a flow panel, with a month selector as the fallback range. Picking or
 * removing a filter value, submitting a search and stepping the month all go through reloadData.
 * reloadData rebuilds the filters map from the panel's buttons and starts a MovEstoqueLoader. On a
 * background thread, the loader builds a parameterized SQL query from the activity's filters,
 * searchActive and searchQuery fields and turns each row into a SaleItem. It then replaces the
 * adapter contents on the UI thread. The print action hands the listed items to a report through a
 * share dialog.
 */
package com.lannotro.vendas.drawer;

import android.content.DialogInterface;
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

import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.StockAdapter2;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Product;
import app.sales.db.SaleItem;
import app.report.CustomerSelectListener;
import app.report.EstoqueReport;
import app.report.StockMovementClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.dialogs.CompanySearchDialog;
import app.dialogs.ShareOptionsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HomeLstMovEstoqueFragment extends AppCompatActivity implements SearchView.OnQueryTextListener {

	public View rightArrow;
	public View leftArrow;
	public TextView monthText;
	public FlowLayout filterPanel;
	public MonthPeriod monthPeriod;
	public ListView listView;
	/**
	 * Maps a filter key to its value: the button label, or the button caption for the date range
	 * end. reloadData rebuilds it from scratch each time, and the loader reads only the keys it
	 * checks for.
	 */
	public HashMap<String, String> filters = new HashMap<>();
	public StockAdapter2 adapter;
	/**
	 * While searchActive is true, the loader ignores every panel filter and keeps only the user
	 * condition plus a product-name match on searchQuery.
	 */
	public boolean searchActive = false;
	public String searchQuery = "";
	public MonthNavListener monthNavListener = new MonthNavListener();
	/**
	 * Handles the add-filter button's menu. Each entry appends a new button with select (id 0) and
	 * remove (id 99) items, sets its label to the filters key the loader expects, gives it that
	 * kind's listener, and opens the value picker right away.
	 */
	public MenuButtonView.OnMenuItemClickListener filterMenuListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			final String dsClassif;
			switch (item.getItemId()){
				case R.id.menu_dt_movimento:
					button = createFilterButton();
					dsClassif = getString(R.string.res_dat_lanc);
					button.button.setText(dsClassif);
					button.inflateMenu(R.menu.menu_filtro);
					button.addMenuItem(Menu.NONE, 0, Menu.NONE, getString(R.string.selecionar));
					button.addMenuItem(Menu.NONE, 99, Menu.NONE, getString(R.string.excluir));
					button.listener = dateFilterListener;
					// The date filter needs two keys because the loader binds both a start and an
					// end value. The label holds the start key and the caption holds the end key.
					button.label = "DT_PEDIDO_INI";
					button.caption = "DT_PEDIDO_FIM";
					showDatePicker(button);
					break;
				case R.id.menu_empresa:
					button = createFilterButton();
					dsClassif = getString(R.string.empresa_1);
					button.button.setText(dsClassif);
					button.inflateMenu(R.menu.menu_filtro);
					button.addMenuItem(Menu.NONE, 0, Menu.NONE, getString(R.string.selecionar));
					button.addMenuItem(Menu.NONE, 99, Menu.NONE, getString(R.string.excluir));
					button.listener = companyFilterListener;
					button.label = "idempresa";
					// The company search opens immediately, and the chosen result goes to
					// CustomerSelectListener together with this button.
					CompanySearchDialog dialog = new CompanySearchDialog(HomeLstMovEstoqueFragment.this, "", new CustomerSelectListener(HomeLstMovEstoqueFragment.this, button));
					dialog.show();
					break;
				case R.id.menu_referencia:
					button = createFilterButton();
					dsClassif = VMApp.getResString(R.string.res_referencia_do_produto);
					button.button.setText(dsClassif);
					button.inflateMenu(R.menu.menu_filtro);
					button.addMenuItem(Menu.NONE, 0, Menu.NONE, getString(R.string.selecionar));
					button.addMenuItem(Menu.NONE, 99, Menu.NONE, getString(R.string.excluir));
					button.listener = referenceFilterListener;
					// The loader matches referencia and tipo with LIKE against the typed text as
					// given. It matches ds_cat and ds_classif as a prefix.
					button.label = "referencia";
					showTextDialog(button);
					break;
				case R.id.menu_tipo:
					button = createFilterButton();
					dsClassif = VMApp.getResString(R.string.tipo_do_produto);
					button.button.setText(dsClassif);
					button.inflateMenu(R.menu.menu_filtro);
					button.addMenuItem(Menu.NONE, 0, Menu.NONE, getString(R.string.selecionar));
					button.addMenuItem(Menu.NONE, 99, Menu.NONE, getString(R.string.excluir));
					button.listener = typeFilterListener;
					button.label = "tipo";
					showTextDialog(button);
					break;
				case R.id.menu_categoria:
					button = createFilterButton();
					dsClassif = VMApp.getResString(R.string.categoria_do_produto);
					button.button.setText(dsClassif);
					button.inflateMenu(R.menu.menu_filtro);
					button.addMenuItem(Menu.NONE, 0, Menu.NONE, getString(R.string.selecionar));
					button.addMenuItem(Menu.NONE, 99, Menu.NONE, getString(R.string.excluir));
					button.listener = categoryFilterListener;
					button.label = "ds_cat";
					showTextDialog(button);
					break;
				case R.id.menu_classificacao:
					button = createFilterButton();
					dsClassif = VMApp.getResString(R.string.classificacao_do_produto);
					button.button.setText(dsClassif);
					button.inflateMenu(R.menu.menu_filtro);
					button.addMenuItem(Menu.NONE, 0, Menu.NONE, getString(R.string.selecionar));
					button.addMenuItem(Menu.NONE, 99, Menu.NONE, getString(R.string.excluir));
					button.listener = classificationFilterListener;
					button.label = "ds_classif";
					showTextDialog(button);
					break;
				case R.id.menu_sinal:
					button = createFilterButton();
					dsClassif = getString(R.string.entrada_saida);
					button.button.setText(dsClassif);
					button.inflateMenu(R.menu.menu_filtro);
					button.addMenuItem(Menu.NONE, 0, Menu.NONE, getString(R.string.selecionar));
					button.addMenuItem(Menu.NONE, 99, Menu.NONE, getString(R.string.excluir));
					button.listener = signFilterListener;
					button.label = "sinal";
					showSignDialog(button);
					break;
			}
		}
	};
	/**
	 * Ids 0 and 99 match the items added in filterMenuListener. Removing takes the button off the
	 * panel and reloads, so its value drops out of the rebuilt filters.
	 */
	public MenuButtonView.OnMenuItemClickListener dateFilterListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showDatePicker(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadData();
					break;
			}
		}
	};
	/**
	 * Same select and remove handling as the date filter, except that select reopens the company
	 * search.
	 */
	public MenuButtonView.OnMenuItemClickListener companyFilterListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					CompanySearchDialog dialog;
					dialog = new CompanySearchDialog(HomeLstMovEstoqueFragment.this, "", new CustomerSelectListener(HomeLstMovEstoqueFragment.this, button));
					dialog.show();
					break;
				case 99:
					filterPanel.removeView(button);
					reloadData();
					break;
			}
		}
	};
	/**
	 * The reference, type, category and classification listeners differ only in which filter they
	 * belong to; select reopens the text prompt.
	 */
	public MenuButtonView.OnMenuItemClickListener referenceFilterListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextDialog(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadData();
					break;
			}
		}
	};
	public MenuButtonView.OnMenuItemClickListener typeFilterListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextDialog(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadData();
					break;
			}
		}
	};
	public MenuButtonView.OnMenuItemClickListener categoryFilterListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextDialog(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadData();
					break;
			}
		}
	};
	public MenuButtonView.OnMenuItemClickListener classificationFilterListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextDialog(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadData();
					break;
			}
		}
	};

	/**
	 * Select reopens the entry/exit choice.
	 */
	public MenuButtonView.OnMenuItemClickListener signFilterListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView button, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showSignDialog(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadData();
					break;
			}
		}
	};

	public static final int NO_ID = 0;

	/**
	 * Appends to the end of the panel and uses the filter icon only when the panel is still empty.
	 * This is why the button created first in onCreate sits at index 0, which reloadData skips.
	 */
	public MenuButtonView createFilterButton() {
		MenuButtonView button = new MenuButtonView(this);
		int resource = filterPanel.getChildCount() == 0 ? R.drawable.img_filtro : R.drawable.menu_overflow;
		button.setImageResurce(getResources().getDrawable(resource));
		filterPanel.addView(button);
		return button;
	}

	/**
	 * Called after every change to filters, search or month. It always starts a fresh loader, and
	 * each loader replaces the whole list when it finishes.
	 */
	public final void reloadData() {
		filters.clear();
		MenuButtonView menuButtonView;
		// Starting at 1 skips the add-filter button. When two buttons share a label, the later one
		// in the panel wins; for example, two reference filters leave only the second value in the
		// map.
		for (int i = 1; i < filterPanel.getChildCount(); i++) {
			menuButtonView = (MenuButtonView) filterPanel.getChildAt(i);
			if (!menuButtonView.getTagText().equals("")) {
				filters.put(menuButtonView.getLabel(), menuButtonView.getTagText());
				// A date button contributes both keys, with the end taken from its detail.
				if ("DT_PEDIDO_INI".equals(menuButtonView.getLabel())) {
					filters.put(menuButtonView.getCaption(), menuButtonView.getDetail());
				}
			}
		}
		// Without any filter, restrict to the selected month
		if (filters.size() == 0) {
			// The month limit applies only when no panel filter has a value. For example, a single
			// company filter lists that company's movements from every month.
			filters.put("DT_PEDIDO_INI", monthPeriod.getStartDate().toDateString());
			filters.put("DT_PEDIDO_FIM", monthPeriod.getEndDate().toDateString());
		}
		(new MovEstoqueLoader()).execute();
	}

	/**
	 * The dialog always opens on the current calendar month (first to last day), not on the month
	 * shown by monthPeriod.
	 */
	public void showDatePicker(final MenuButtonView button) {
		AppDate startDate = AppUtils2.firstDayOfMonth();
		AppDate endDate = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

		DateFilterDialog dateFilterDialog = new DateFilterDialog(HomeLstMovEstoqueFragment.this);
		dateFilterDialog.dialog.setTitle(button.getButtonText());
		dateFilterDialog.setDateRange(startDate.date, endDate.date);
		dateFilterDialog.dateRangeListener = new DateRangeListener() {
			@Override
			public void onDateRangeChanged(View sender, Date date1, Date date2) {

				// The visible label shows the range as dd/mm/yyyy text from resources, while the
				// stored values use a separate format.
				button.button.setText(String.format("%s: %s - %s", button.getButtonText(),
						new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale.getDefault()).format(date1),
						new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale.getDefault()).format(date2)
				));
				// Each date is stored as yyyy-MM-dd, the form the loader passes to strftime. A
				// null date or a formatting exception leaves an empty string instead.
				String date1Str = "";
				try {
					date1Str = date1 != null ? DateFormat.format("yyyy-MM-dd", date1).toString() : "";
				} catch (Exception e) {
				}
				button.tag = date1Str;
				date1Str = "";
				try {
					date1Str = date2 != null ? DateFormat.format("yyyy-MM-dd", date2).toString() : "";
				} catch (Exception e) {
				}
				button.detail = date1Str;
				reloadData();
			}
		};
		dateFilterDialog.dialog.show();
	}

	/**
	 * Entrada maps to "1" and Saída to "-1", the values compared with ite.sinal. For example,
	 * choosing Saída stores "-1", and the query gains ite.sinal = '-1'. No entry is preselected
	 * (-1).
	 */
	public void showSignDialog(final MenuButtonView button) {
		final String[] signs = {"1", "-1"};
		final String[] signDescriptions = {getString(R.string.entrada), getString(R.string.saida)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(button.getButtonText());
		builder.setSingleChoiceItems(signDescriptions, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				button.button.setText(String.format("%s: %s", button.getButtonText(), signDescriptions[which]));

				// The choice is stored before reloading, so the rebuilt filters see it; the dialog
				// then closes.
				button.tag = signs[which];
				reloadData();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Prompts for free text. The value becomes the button's tag and is shown as "caption: value".
	 */
	public void showTextDialog(final MenuButtonView button) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(button.getButtonText());
		final EditText input = new EditText(this);
		builder.setView(input);
		builder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String desc = input.getText().toString();
						// Empty input leaves the button and the list unchanged. Cancel likewise
						// does nothing, so a newly added button stays on the panel without a value
						// from this dialog.
						if (desc.isEmpty()) return;

						String text = String.format("%s: %s", button.getButtonText(), desc);
						button.button.setText(text);

						button.tag = desc;
						reloadData();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_movestoque_activity);
		leftArrow = findViewById(R.id.img_mes_left);
		monthText = (TextView) findViewById(R.id.txt_mes);
		rightArrow = findViewById(R.id.img_mes_right);
		filterPanel = (FlowLayout) findViewById(R.id.flowPanel);
		MenuButtonView buttonView = createFilterButton();
		buttonView.button.setText(getString(R.string.filtrar));
		buttonView.inflateMenu(R.menu.popup_add_filtro_movestoque);
		buttonView.listener = filterMenuListener;

		// The adapter is attached before the first load so onPostExecute always has a target.
		adapter = new StockAdapter2(this);
		listView = (ListView) findViewById(R.id.lvEstoque);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);

		new AccountLoader("");
		monthPeriod = new MonthPeriod(2);
		leftArrow.setOnClickListener(monthNavListener);
		rightArrow.setOnClickListener(monthNavListener);
		monthText.setText(monthPeriod.formatLabel());
		// The month label is wired to StockMovementClickListener, which receives the same
		// navigation listener used by the arrows.
		monthText.setOnClickListener(new StockMovementClickListener(monthNavListener));

		// The first load runs with no panel values, so it shows the current monthPeriod range.
		reloadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_lst_movestoque, menu);

		// The search view's query callbacks go to this activity.
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setQueryHint(VMApp.getResString(R.string.produto_3_dots));
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Copies every row currently in the adapter, which reflects the last finished load, into
		// the report. Any exception while building or showing the share dialog is only printed.
		if (item.getItemId() == R.id.action_imprimir_movestoque) {
			ArrayList list = new ArrayList<>();
			for (int i = 0; i < adapter.getCount(); i++)
				list.add(adapter.getStockItem(i));
			try {
				ShareOptionsDialog shareDialog = new ShareOptionsDialog(HomeLstMovEstoqueFragment.this,
						new EstoqueReport(
								this,
								HomeLstMovEstoqueFragment.this,
								list));
				shareDialog.options = 121;
				shareDialog.showOptions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		newText = "";
		searchQuery = newText;
		searchActive = newText.length() > 0;
		reloadData();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting a non-empty query switches the loader to name search, which replaces all
		// panel filters. An empty query turns search off again.
		searchQuery = query;
		searchActive = query.length() > 0;
		reloadData();
		return false;
	}

	/**
	 * Reads the activity's current filters, searchActive and searchQuery when it runs, and
	 * collects rows into results for onPostExecute.
	 */
	public class MovEstoqueLoader extends AsyncTask<Void, Void, String> {
		public final ArrayList<SaleItem> results = new ArrayList<SaleItem>();

		@Override
		public String doInBackground(Void... params) {

			DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

			ArrayList<String> list = new ArrayList<>();
			ArrayList<String> args = new ArrayList<>();
			// The user condition is always added first, so the joined WHERE clause is never empty
			// even with no filters.
			list.add("ite.idusuario = ?");
			args.add(String.valueOf(AppUtils.getLoggedUserId(HomeLstMovEstoqueFragment.this)));

			if (searchActive) {
				// Substring match on the product name; SQL LIKE wildcards typed by the user also
				// take effect.
				list.add(" prod.ds_mat like '%' || ? || '%'\n");
				args.add(searchQuery);
			} else {
				if (filters.containsKey("DT_PEDIDO_INI")) {
					// Compares the first 11 characters of dt_mov as epoch seconds against the two
					// yyyy-MM-dd bounds, both inclusive through BETWEEN.
					list.add(" strftime('%s', substr(ite.dt_mov,1,11))  between  strftime('%s', ?)  and strftime('%s', ?)\n");
					args.add(String.valueOf(filters.get("DT_PEDIDO_INI")));
					args.add(String.valueOf(filters.get("DT_PEDIDO_FIM")));
				}
				if (filters.containsKey("idempresa")) {
					// The company is the one joined through the movement's order.
					list.add(" e.idempresa = ?\n");
					args.add(String.valueOf(filters.get("idempresa")));
				}
				if (filters.containsKey("nro_pedido")) {
					list.add(" ped.nro_pedido = ?\n");
					args.add(String.valueOf(filters.get("nro_pedido")));
				}
				if (filters.containsKey("referencia")) {
					// No wildcards are added, so this matches the trimmed text unless the user
					// typed % or _ themselves.
					list.add(" prod.referencia like ?\n");
					args.add(filters.get("referencia").trim());
				}
				if (filters.containsKey("tipo")) {
					list.add(" prod.tipo like ?\n");
					args.add(filters.get("tipo").trim());
				}
				if (filters.containsKey("ds_cat")) {
					// The trailing '%' makes the category (and below, the classification) a prefix
					// match. For example, "Bol" matches "Bolsas".
					list.add(" c.ds_cat like ? || '%'\n");
					args.add(filters.get("ds_cat").trim());
				}
				if (filters.containsKey("ds_classif")) {
					list.add(" s.ds_classif like ? || '%'\n");
					args.add(filters.get("ds_classif").trim());
				}
				if (filters.containsKey("sinal")) {
					list.add(" ite.sinal = ?\n");
					args.add(filters.get("sinal").trim());
				}
			}

			// Conditions are joined with " and ", so every active filter must hold.
			String whereClause = TextUtils.join(" and ", list);

			StringBuilder sb = new StringBuilder();
			sb.append(" select\n");
			sb.append("\tite.idmovest, ite.idmaterial,  ite.idempresa, ite.idpedido\n");
			sb.append(" from\n");
			sb.append("\tmovestoque ite\n");
			sb.append("\tleft join produtos prod on prod.idmaterial = ite.idmaterial\n");
			sb.append("\tleft join pedidos ped on ped.idpedido = ite.idpedido\n");
			sb.append("\tleft join classificacoes s on s.idclassif = prod.idclassif\n");
			sb.append("\tleft join categorias c on c.idcategoria = prod.idcategoria\n");
			// The company join goes through the order, not through ite.idempresa.
			sb.append("\tleft join empresas e on e.idempresa = ped.idempresa\n");
			sb.append(" where\n");
			sb.append(whereClause);
			// Newest movements come first, and movements with the same time are ordered by
			// descending idmovest.
			sb.append(" order by strftime('%s', ite.dt_mov) desc, ite.idmovest\n desc");

			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sb.toString(), args.toArray(new String[0]));
			SaleItem p;

			// Caches company, product and order lookups by id for this load, so a repeated id hits
			// the database once.
			HashMap<Long, Company2> empresaSparseArray = new HashMap<>();
			HashMap<Long, Product> prodSparseArray = new HashMap<>();
			HashMap<Long, Order2> pedidoSparseArray = new HashMap<>();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						p = new SaleItem();
						p.clientId = cursor.getLong(cursor.getColumnIndex("idempresa"));
						// containsKey rather than a null check means a missing record, cached as
						// null, is also looked up only once.
						if (!empresaSparseArray.containsKey(p.clientId)) {
							p.customer = dbHelper.getEmpresa(p.clientId);
							empresaSparseArray.put(p.clientId, p.customer);
						}
						p.customer = empresaSparseArray.get(p.clientId);

						p.productId = cursor.getLong(cursor.getColumnIndex("idmaterial"));
						if (!prodSparseArray.containsKey(p.productId)) {
							p.product = dbHelper.getProduct(p.productId);
							prodSparseArray.put(p.productId, p.product);
						}
						p.product = prodSparseArray.get(p.productId);

						p.orderId = cursor.getLong(cursor.getColumnIndex("idpedido"));
						if (!pedidoSparseArray.containsKey(p.orderId)) {
							p.campaign = dbHelper.get_Pedido(p.orderId);
							pedidoSparseArray.put(p.orderId, p.campaign);
						}
						p.campaign = pedidoSparseArray.get(p.orderId);

						// The stock movement itself is fetched once per row without caching.
						p.store = dbHelper.getStockMovement(cursor.getLong(cursor.getColumnIndex("idmovest")));

						// Fills SaleItem fields from the looked-up records: the company's trade
						// name into description, the product's description into reference and its
						// reference into observation, and the product timestamp into sellerId.
						if (p.customer != null) {
							p.description = p.customer.tradeName;
						}
						if (p.product != null) {
							p.reference = p.product.description;
							p.observation = p.product.reference;
							p.sellerId = p.product.timestamp;
						}
						// When the movement is found, its company id replaces the one read from
						// the row. Date, quantity, stock, description and sign are then copied
						// into date, discount, total, note and lineNumber.
						if (p.store != null) {
							p.clientId = p.store.companyId;
							p.date.setMillis(p.store.movementDate.date.getTime());
							p.discount = p.store.quantity;
							p.total = p.store.stock;
							p.note = p.store.description;
							p.lineNumber = p.store.sign;
						}

						results.add(p);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			return "";
		}


		@Override
		public void onPostExecute(String result) {
			// Runs on the UI thread and replaces the whole list with this load's rows.
			adapter.clear();
			adapter.addAll(results);
			adapter.notifyDataSetInvalidated();
			super.onPostExecute(result);
		}
	}

	/**
	 * Any view other than the left arrow advances the month. The new month affects results only
	 * while no panel filter has a value and search is off.
	 */
	public class MonthNavListener implements View.OnClickListener {
        public final HomeLstMovEstoqueFragment fragment = HomeLstMovEstoqueFragment.this;
		@Override
		public void onClick(View v) {
			if (v == leftArrow)
				monthPeriod.previous();
			else
				monthPeriod.next();
			monthText.setText(monthPeriod.formatLabel());
			reloadData();
		}
	}

}
