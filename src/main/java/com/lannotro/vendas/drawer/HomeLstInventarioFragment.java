/*
 * Shows the logged-in user's active products as a list with cost and sale totals, narrowed either
 * by a submitted search text or by a row of filter buttons. Each filter button in flowPanel
 * carries a label naming a column key and a tag holding the chosen value. reloadItems copies those
 * into activeFilters and starts an InventoryLoadTask, which builds a SQL where clause from the
 * map, or from searchQuery when searchActive is set. The task loads each matching product on a
 * background thread, then refills the adapter and the total fields on the UI thread. Tapping a row
 * offers to open that product's edit screen, and the options menu opens a report designer or
 * shares the list the adapter currently holds.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.Context;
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

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.common.CommonUtils;
import app.ui.AppHelpers;
import app.ui2.InventoryAdapter;
import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Product;
import app.report.InventoryReportSource;
import app.util.AppUtils;
import app.dialogs.ShareOptionsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own search listener, so both text callbacks land here and update searchQuery and
 * searchActive before reloading.
 */
public class HomeLstInventarioFragment extends AppCompatActivity implements SearchView.OnQueryTextListener {

	/**
	 * Holds the filter buttons. Child 0 is the add-filter button created first in onCreate, and
	 * the children from index 1 on are the filters that reloadItems reads.
	 */
	public FlowLayout flowPanel;
	public ListView listView;
	public InventoryAdapter adapter;

	/**
	 * Set once in onCreate. The load task passes cost, margin and the cost subtotal through
	 * AppUtils.valueIfEnabled with this flag.
	 */
	public boolean profitVisible;

	/**
	 * Maps a filter button's label, a column key such as "ds_marca", to its tag text. It is
	 * rebuilt from scratch on every reloadItems and read by the load task off the UI thread.
	 */
	public HashMap<String, String> activeFilters = new HashMap<>();
	/**
	 * When true, the load task ignores activeFilters entirely and filters only on searchQuery.
	 */
	public boolean searchActive = false;
	public String searchQuery = "";

	public static final int NO_POSITION = 0;

	/**
	 * Runs the query and the per-product lookups in doInBackground, then publishes the items and
	 * the two totals in onPostExecute. A new instance is made for each reload because an AsyncTask
	 * executes only once.
	 */
	public class InventoryLoadTask extends AsyncTask<Void, Void, Void> {

		public Context context;
		/**
		 * Filled only in doInBackground and read only in onPostExecute, so the task carries the
		 * list from the worker thread to the UI thread.
		 */
		public List<Product> items = new ArrayList<>();

		/**
		 * Both totals are summed as BigDecimal from each product's subtotal, which has already
		 * been rounded to two places.
		 */
		public BigDecimal totalCostValue = BigDecimal.ZERO;
		public BigDecimal totalSaleValue = BigDecimal.ZERO;

		public InventoryLoadTask(Context context) {
			this.context = context;
		}

		@Override
		public Void doInBackground(Void... params) {

			DatabaseHelper db = DatabaseHelper.getInstance(context);

			List<String> parts = new ArrayList<>();
			// This condition is always present, so the later parts can simply be joined with " and
			// ". Its ? is bound to the logged user id in args, and ifnull counts a null ativo as
			// 'S'.
			parts.add("p.idusuario = ? and ifnull(p.ativo, 'S') = 'S' ");

			// A submitted search replaces all filter buttons. It matches the description anywhere
			// in the text, while the filters below match only a prefix. In String.format "%%"
			// yields one literal %, so searching abc gives like '%abc%'.
			if (searchActive)
				parts.add(String.format(" p.ds_mat like '%%%s%%'\n", CommonUtils.escapeSql(searchQuery)));
			else {
				// The stock tag comes from showStockFilterDialog as ">0", "<0" or "=0" and is
				// appended directly after the column, giving for example p.estoque_real >0.
				if (activeFilters.containsKey("estoque_real"))
					parts.add(
							String.format("p.estoque_real %s", activeFilters.get("estoque_real").trim()));
				// For a tag AB this yields p.referencia like 'AB%', a prefix match.
				if (activeFilters.containsKey("referencia"))
					parts.add(String.format(" p.referencia like '%s%%'\n",
							CommonUtils.escapeSql(activeFilters.get("referencia").trim())));
				if (activeFilters.containsKey("ds_mat"))
					parts.add(String.format(" p.ds_mat like '%s%%'\n",
							CommonUtils.escapeSql(activeFilters.get("ds_mat").trim())));
				// Type is compared for equality rather than as a prefix, so the entered text must
				// match the whole value.
				if (activeFilters.containsKey("tipo"))
					parts.add(String.format(" p.tipo = '%s'\n", activeFilters.get("tipo").trim()));
				if (activeFilters.containsKey("ds_cat"))
					parts.add(
							String.format(" c.ds_cat like '%s%%'\n", activeFilters.get("ds_cat").trim()));
				if (activeFilters.containsKey("ds_classif"))
					parts.add(String.format(" s.ds_classif like '%s%%'\n",
							activeFilters.get("ds_classif").trim()));
				if (activeFilters.containsKey("ds_marca"))
					parts.add(
							String.format(" m.ds_marca like '%s%%'\n", activeFilters.get("ds_marca").trim()));
			}

			// With no filters the clause is just the base condition. With a search it becomes the
			// base condition followed by " and  p.ds_mat like '%abc%'".
			String whereClause = TextUtils.join(" and ", parts);

			// Only idmaterial is selected. The joins let the category, classification and brand
			// filters reference columns of those tables. Rows are ordered by description, and
			// items and the list keep that order.
			String sql = ("" + " select\n" + "\tp.idmaterial\n"
							+ " from\n" + "\tprodutos p \n")
					.concat("\tleft join classificacoes s on s.idclassif = p.idclassif\n")
					.concat("\tleft join categorias c on c.idcategoria = p.idcategoria\n")
					.concat("\tleft join marcas m on m.idmarca = p.idmarca\n")
					.concat(" where\n")
					.concat(whereClause)
					.concat(" order by p.ds_mat\n");

			String[] args = { String.valueOf(AppUtils.getLoggedUserId(context)) };

			// Only the user id is bound as a parameter. Every filter value has already been
			// formatted into sql.
			Cursor cursor = db.getReadableDatabase().rawQuery(sql, args);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {

						// Each row triggers a full product load plus a brand lookup, so the query
						// itself supplies only ids and their order.
						Product item = db.getProduct(cursor.getInt(cursor.getColumnIndex("idmaterial")));

						// brandName is overwritten only when a brand is found for the product's
						// brandId.
						Brand brand = db.getMarca(item.brandId);
						if (brand != null)
							item.brandName = brand.name;

						// Cost and margin are only shown to users allowed to see profit
						item.cost = AppUtils.valueIfEnabled(profitVisible, item.cost);
						item.margin = AppUtils.valueIfEnabled(profitVisible, item.margin);

						// Each subtotal is cost or sale price times realStock, rounded to two
						// places. For example, cost 2.50 and stock 3 give 7.50. Negative stock
						// yields negative subtotals, which lower the totals.
						double subTotalCostVal = AppUtils.round(item.cost * item.realStock, 2);
						double subTotalSaleVal = AppUtils.round(item.salePrice * item.realStock, 2);

						// The cost subtotal goes through valueIfEnabled again before it is summed,
						// while the sale subtotal is always summed as is.
						totalCostValue = totalCostValue
								.add(BigDecimal.valueOf(AppUtils.valueIfEnabled(profitVisible, subTotalCostVal)));

						totalSaleValue = totalSaleValue.add(BigDecimal.valueOf(subTotalSaleVal));

						items.add(item);

					} while (cursor.moveToNext());
				}

				// An empty result skips the loop but still reaches this close.
				cursor.close();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The views are looked up on the enclosing activity, not on context, which is only
			// checked here.
			if (context != null) {

				HomeLstInventarioFragment parent = HomeLstInventarioFragment.this;

				// Clearing and then adding replaces the whole list. When several tasks overlap,
				// the one that finishes last decides what is shown.
				parent.adapter.clear();
				parent.adapter.addAll(items);

				// The cost total goes to txt_invent_vlr_custo and the sale total to
				// txt_invent_vlr_total, both with grouping and two decimals in the default locale.
				// For example, 1234.5 shows as 1,234.50 in an English locale.
				TextView saleValue = (TextView) parent.findViewById(R.id.txt_invent_vlr_custo);
				saleValue.setText(String.format("%,.2f", totalCostValue));

				TextView totalValue = (TextView) parent.findViewById(R.id.txt_invent_vlr_total);
				totalValue.setText(String.format("%,.2f", totalSaleValue));

				parent.adapter.notifyDataSetInvalidated();
			}
		}
	}// InventoryLoadTask

	/**
	 * The button placed in an empty panel gets the filter icon and every later one gets the
	 * overflow icon. Calling this first in onCreate therefore makes the add-filter button. New
	 * buttons are appended after the existing ones.
	 */
	public MenuButtonView createFilterButton() {

		MenuButtonView menuButton = new MenuButtonView(this);

		if (flowPanel.getChildCount() == 0)
			menuButton
					.setImageResurce(getResources().getDrawable(R.drawable.img_filtro));
		else
			menuButton
					.setImageResurce(getResources().getDrawable(R.drawable.menu_overflow));

		flowPanel.addView(menuButton);

		return menuButton;
	}

	/**
	 * Rebuilds activeFilters from the buttons now in flowPanel and starts a load. It runs after
	 * each filter change, after each search change and once from onCreate.
	 */
	public final void reloadItems() {

		activeFilters.clear();

		// The first child is the "add filter" button itself
		for (int i = 1; i < flowPanel.getChildCount(); i++) {

			MenuButtonView filterItem = (MenuButtonView) flowPanel.getChildAt(i);

			// Buttons with empty tag text add no condition. The label, set per filter type in
			// mainFilterListener, becomes the key that the load task checks.
			if (!filterItem.getTagText().equals(""))
				activeFilters.put(filterItem.getLabel(), CommonUtils.escapeSql(filterItem.getTagText()));
		}

		// Each call starts a new task, and nothing here cancels an earlier one that is still
		// running.
		new InventoryLoadTask(this).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_lst_inventario_activity);

		flowPanel = (FlowLayout) findViewById(R.id.flowPanel);
		// Created first so that it becomes child 0, the one reloadItems skips. Its menu adds new
		// filter buttons through mainFilterListener.
		MenuButtonView firstItem = createFilterButton();
		firstItem.button.setText(getString(R.string.filtrar));
		firstItem.inflateMenu(R.menu.popup_add_filtro_inventario);
		firstItem.listener = mainFilterListener;

		// Profit data needs both checks to pass. The flag must be set before the reloadItems call
		// below, because the load task reads it.
		profitVisible = AppHelpers.hasPermission("PERM_VISUALIZAR_LUCRO")
										&& Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");

		adapter = new InventoryAdapter(this);

		listView = (ListView) findViewById(R.id.lvInventario);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// If the adapter returns no item for the position, no dialog is shown.
				final Product item = adapter.getInventoryItem(position);

				if (item == null)
					return;

				new AlertDialog.Builder(HomeLstInventarioFragment.this)
												.setTitle(VMApp.getResourceString(R.string.Produtos))
												.setMessage(VMApp.getResourceString(R.string.deseja_abrir_o_cadastro_do_produto))
												.setPositiveButton(android.R.string.yes,
																new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The product id reaches the edit screen as the "idmaterial" extra.
						Intent i = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);

						i.putExtra("idmaterial", item.id);
						startActivity(i);

						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.no, null).show();
			}
		});

		listView.setAdapter(adapter);
		// Runs after the adapter is attached, so the first load has a list to fill.
		reloadItems();

	}// onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lst_inventario, menu);

		// The search item's action view must be a SearchView, and this activity receives its query
		// callbacks.
		SearchView searchView =
						(SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setQueryHint(VMApp.getResourceString(R.string.produto_3_dots));
		searchView.setOnQueryTextListener(this);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Typing clears the search; only a submitted query filters the list
		searchQuery = "";
		searchActive = searchQuery.length() > 0;

		// Reloading here drops any earlier search as soon as the text changes, which puts the
		// filter buttons back in effect.
		reloadItems();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		searchQuery = query;
		// An empty submit turns search off, so the filter buttons apply again. Returning false
		// lets the SearchView perform its default submit action.
		searchActive = query.length() > 0;

		reloadItems();
		return false;
	}

	/**
	 * Asks for a free-text value for one filter button. On OK with non-empty text, the button
	 * shows "title: value", the value becomes its tag and the list reloads. Empty input or cancel
	 * leaves the button unchanged.
	 */
	public void showTextFilterDialog(final MenuButtonView menuButton) {

		androidx.appcompat.app.AlertDialog.Builder editTextAlert =
						new androidx.appcompat.app.AlertDialog.Builder(this);

		editTextAlert.setTitle(menuButton.getButtonText());

		final EditText editText = new EditText(this);
		editTextAlert.setView(editText);

		editTextAlert.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				String inputText = editText.getText().toString();

				if (inputText.isEmpty())
					return;

				// For example, a button titled Brand with input xyz shows "Brand: xyz", while its
				// tag holds only "xyz".
				String text =
								String.format("%s: %s", menuButton.getButtonText(),
												inputText);

				menuButton.button.setText(text);
				menuButton.tag = inputText;

				reloadItems();
			}
		});

		editTextAlert.setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});

		editTextAlert.show();
	}

	public void showStockFilterDialog(final MenuButtonView menuButton) {

		// tags and labels are parallel arrays. The chosen index picks a display label and an
		// operator tag, so index 1 shows the second label and stores "<0".
		final String[] tags = { ">0", "<0", "=0" };
		final String[] labels = { getString(R.string.maior_a_zero), getString(R.string.menor_a_zero),
				getString(R.string.igual_a_zero) };

		androidx.appcompat.app.AlertDialog.Builder builder =
						new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle(menuButton.getButtonText());

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String text =
								String.format("%s: %s", menuButton.getButtonText(), labels[which]);

				menuButton.button.setText(text);
				menuButton.tag = tags[which];

				reloadItems();
				dialog.dismiss();
			}
		};

		// -1 starts the dialog with nothing checked. The listener fires on the first tap, so
		// choosing an option applies it and closes the dialog at once.
		builder.setSingleChoiceItems(labels, -1, listener);
		builder.show();
	}

	/**
	 * Handles the menu of the add-filter button. Each entry appends a new button, gives it the
	 * shared filter menu, a listener for its kind and the label the load task uses as key, then
	 * opens the value dialog straight away.
	 */
	public MenuButtonView.OnMenuItemClickListener mainFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView menuButton,
						MenuItem item) {

			MenuButtonView menuItem;

			// Each filter button gets a "select" (0) and a "delete" (99) entry
			switch (item.getItemId()) {
			case R.id.menu_referencia:
				menuItem = createFilterButton();
				menuItem.button.setText(VMApp.getResourceString(R.string.res_referencia_do_produto));
				menuItem.inflateMenu(R.menu.menu_filtro);
				menuItem.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				menuItem.addMenuItem(0, 99, Menu.NONE, getString(R.string.excluir));
				menuItem.listener = referenceFilterListener;
				menuItem.label = "referencia";
				showTextFilterDialog(menuItem);
				break;
			case R.id.menu_desc_produto:
				menuItem = createFilterButton();
				menuItem.button.setText(VMApp.getResourceString(R.string.desc_produto));
				menuItem.inflateMenu(R.menu.menu_filtro);
				menuItem.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				menuItem.addMenuItem(0, 99, Menu.NONE, getString(R.string.excluir));
				menuItem.listener = descriptionFilterListener;
				menuItem.label = "ds_mat";
				showTextFilterDialog(menuItem);
				break;
			case R.id.menu_tipo:
				menuItem = createFilterButton();
				menuItem.button.setText(VMApp.getResourceString(R.string.tipo_do_produto));
				menuItem.inflateMenu(R.menu.menu_filtro);
				menuItem.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				menuItem.addMenuItem(0, 99, Menu.NONE, getString(R.string.excluir));
				menuItem.listener = typeFilterListener;
				menuItem.label = "tipo";
				showTextFilterDialog(menuItem);
				break;
			case R.id.menu_categoria:
				menuItem = createFilterButton();
				menuItem.button.setText(VMApp.getResourceString(R.string.categoria_do_produto));
				menuItem.inflateMenu(R.menu.menu_filtro);
				menuItem.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				menuItem.addMenuItem(0, 99, Menu.NONE, getString(R.string.excluir));
				menuItem.listener = categoryFilterListener;
				menuItem.label = "ds_cat";
				showTextFilterDialog(menuItem);
				break;
			case R.id.menu_classificacao:
				menuItem = createFilterButton();
				menuItem.button.setText(VMApp.getResourceString(R.string.classificacao_do_produto));
				menuItem.inflateMenu(R.menu.menu_filtro);
				menuItem.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				menuItem.addMenuItem(0, 99, Menu.NONE, getString(R.string.excluir));
				menuItem.listener = classificationFilterListener;
				menuItem.label = "ds_classif";
				showTextFilterDialog(menuItem);
				break;
			case R.id.menu_marca:
				menuItem = createFilterButton();
				menuItem.button.setText(VMApp.getResourceString(R.string.marca));
				menuItem.inflateMenu(R.menu.menu_filtro);
				menuItem.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				menuItem.addMenuItem(0, 99, Menu.NONE, getString(R.string.excluir));
				menuItem.listener = brandFilterListener;
				menuItem.label = "ds_marca";
				showTextFilterDialog(menuItem);
				break;
			// Stock uses a choice dialog instead of free text, because the load task appends its
			// tag directly as an operator string.
			case R.id.menu_qtde_estoque:
				menuItem = createFilterButton();
				menuItem.button.setText(VMApp.getResourceString(R.string.qtde_de_estoque));
				menuItem.inflateMenu(R.menu.menu_filtro);
				menuItem.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				menuItem.addMenuItem(0, 99, Menu.NONE, getString(R.string.excluir));
				menuItem.listener = stockFilterListener;
				menuItem.label = "estoque_real";
				showStockFilterDialog(menuItem);
				break;
			}
		}
	};

	/**
	 * Menu of one stock filter button. Id 0 reopens the value dialog for this button, and id 99
	 * removes the button and reloads so its condition disappears. The listeners below do the same,
	 * using the text dialog.
	 */
	public MenuButtonView.OnMenuItemClickListener stockFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView menuButton, MenuItem item) {

			switch (item.getItemId()) {
			case 0:
				showStockFilterDialog(menuButton);
				break;
			case 99:
				// Removing a button shifts the later ones down one index, which the rescan from
				// index 1 in reloadItems absorbs.
				flowPanel.removeView(menuButton);
				reloadItems();
				break;
			}
		}

	};

	public MenuButtonView.OnMenuItemClickListener referenceFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView menuButton, MenuItem item) {

			switch (item.getItemId()) {
			case 0:
				showTextFilterDialog(menuButton);
				break;
			case 99:
				flowPanel.removeView(menuButton);
				reloadItems();
				break;
			}
		}

	};

	public MenuButtonView.OnMenuItemClickListener descriptionFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView menuButton, MenuItem item) {

			switch (item.getItemId()) {
			case 0:
				showTextFilterDialog(menuButton);
				break;
			case 99:
				flowPanel.removeView(menuButton);
				reloadItems();
				break;
			}
		}

	};

	public MenuButtonView.OnMenuItemClickListener typeFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView menuButton, MenuItem item) {

			switch (item.getItemId()) {
			case 0:
				showTextFilterDialog(menuButton);
				break;
			case 99:
				flowPanel.removeView(menuButton);
				reloadItems();
				break;
			}
		}

	};

	public MenuButtonView.OnMenuItemClickListener categoryFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView menuButton, MenuItem item) {

			switch (item.getItemId()) {
			case 0:
				showTextFilterDialog(menuButton);
				break;
			case 99:
				flowPanel.removeView(menuButton);
				reloadItems();
				break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener classificationFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView menuButton, MenuItem item) {

			switch (item.getItemId()) {
			case 0:
				showTextFilterDialog(menuButton);
				break;
			case 99:
				flowPanel.removeView(menuButton);
				reloadItems();
				break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener brandFilterListener =
					new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView menuButton, MenuItem item) {

			switch (item.getItemId()) {
			case 0:
				showTextFilterDialog(menuButton);
				break;
			case 99:
				flowPanel.removeView(menuButton);
				reloadItems();
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_design_report_invent:
			Intent it = new Intent(getApplicationContext(), DesignReportActivity.class);
			// Define o código do relatório
			it.putExtra("report_code", "1");
			this.startActivity(it);
			break;

		case R.id.action_imprimir_inventario:

			// Copies what the adapter holds now, so the shared report matches the filtered list on
			// screen and its costs after valueIfEnabled, rather than running a new query.
			List<Product> items = new ArrayList<>();

			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getInventoryItem(i));
			}

			InventoryReportSource source =
							new InventoryReportSource(this, this, items);

			ShareOptionsDialog dialog =
							new ShareOptionsDialog(this, source);

			dialog.options = 121;
			dialog.showOptions();
			break;
		}

		// Returns true for every item, including ones not matched above, so none of them reach the
		// superclass handler.
		return true;
	}

}
