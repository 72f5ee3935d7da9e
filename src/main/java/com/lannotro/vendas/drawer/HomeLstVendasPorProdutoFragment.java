/*
 * Shows the logged-in user's sales totals grouped by product, computed from order items in the
 * local SQLite database. onCreate sets up the month navigation, a panel of MenuButtonView filter
 * chips and the list adapter, then calls refreshSales. refreshSales rebuilds the shared filters
 * map from the chips, or falls back to the current month period, and starts a SalesTask. The task
 * builds and runs a grouped SQL query in the background, then fills the adapter and the total
 * labels. The search text, sort field and sort direction are also activity fields, and the task
 * reads them when it runs.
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
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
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
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.SalesByProductAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderLine;
import app.sales.db.Permissions;
import app.dialogs.CompanySearchDialog;
import app.dialogs.ShareOptionsDialog;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.ProductSummaryCallback;
import app.report.SalesByProductReport;
import app.report.VendasProdutoClickListener;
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

/**
 * Activity screen for per-product sales, and the listener for its action-bar SearchView. It holds
 * the filter, search and sort state that every SalesTask reads.
 */
public class HomeLstVendasPorProdutoFragment extends AppCompatActivity
		implements SearchView.OnQueryTextListener {

	/**
	 * PeriodNavListener compares clicked views against prevButton to choose the direction, so this
	 * must be the same view that gets the listener.
	 */
	public View prevButton;
	public TextView monthLabel;
	public View nextButton;

	// Date filter from navigation buttons
	public MonthPeriod period;

	public ListView listView;
	public SalesByProductAdapter adapter;

	public static final int DEFAULT_CODE = 0;

	/**
	 * When false, the cost and profit totals are shown as a formatted zero; it is also passed to
	 * the adapter.
	 */
	public boolean showProfit;

	/**
	 * Child 0 is the general filter button created in onCreate, and each later child is one filter
	 * chip. refreshSales starts reading at index 1, so this order must hold.
	 */
	public FlowLayout filterPanel;

	// Valores do buscador de ordenacao:
	public int sortField;
	/**
	 * sortField is an index 0 to 6 into the ORDER BY switch in doInBackground; sortDirection 0
	 * means ascending and any other value means descending.
	 */
	public int sortDirection;

	/**
	 * Maps a chip's label or caption key to its SQL text value. It is cleared and rebuilt on each
	 * refreshSales, and read by SalesTask when it runs.
	 */
	public HashMap<String, String> filters = new HashMap<>();
	/**
	 * While true, doInBackground filters only by searchText and ignores every entry in filters,
	 * including the date range.
	 */
	public boolean searchActive;
	public String searchText;

	/**
	 * This one listener instance serves the previous and next buttons and is also wrapped by the
	 * month label's click listener.
	 */
	public PeriodNavListener navListener = new PeriodNavListener();

	public HomeLstVendasPorProdutoFragment() {
		// Valores do buscador:
		searchActive = false;
		searchText = "";
	}

	/**
	 * Runs the product-sales query off the UI thread, then publishes the results. Each run needs a
	 * new instance because the totals start at zero and only grow.
	 */
	public class SalesTask extends AsyncTask {
		public Context context;

		/**
		 * Filled by doInBackground and handed to the adapter in onPostExecute.
		 */
		public List<OrderLine> items;

		/**
		 * Running sums over all rows, built by adding each row's double value through
		 * BigDecimal.valueOf.
		 */
		public BigDecimal totalQty = BigDecimal.ZERO;
		public BigDecimal totalSales = BigDecimal.ZERO;
		public BigDecimal totalCost = BigDecimal.ZERO;
		public BigDecimal totalProfit = BigDecimal.ZERO;
		public BigDecimal totalCommission = BigDecimal.ZERO;
		public BigDecimal totalGrossWeight = BigDecimal.ZERO;
		public BigDecimal totalNetWeight = BigDecimal.ZERO;

		public SalesTask(Context context) {
			this.context = context;
		}

		@Override
		public Object doInBackground(Object[] objects) {

			// A fresh list per run, so rows from an earlier run never carry over.
			items = new ArrayList<OrderLine>();

			String queryString = "";

			final DatabaseHelper helper = DatabaseHelper.getInstance(context);

			final ArrayList<String> conditions = new ArrayList<>();

			// This is the only bound parameter; rawQuery supplies it from AppUtils.getLoggedUserId.
			// Every other value is formatted into the SQL text, so it reaches here already passed
			// through CommonUtils.escapeSql in refreshSales.
			conditions.add("ped.idusuario = ?");
			// Null order type is treated as 'P' and null status as 'AB'. Only type 'P' orders are
			// kept, and any order with status 'CA' is excluded.
			conditions.add("ifnull(ped.tipo_ped, 'P') = 'P'");
			conditions.add("ifnull(ped.status_ped, 'AB') <> 'CA'");
			if (searchActive)
			{
				// The doubled %% becomes a literal %, so the text matches anywhere in ds_mat. For
				// example, searchText cafe yields prod.ds_mat like '%cafe%'.
				conditions.add(String.format(" prod.ds_mat like '%%%s%%'\n", CommonUtils.escapeSql(searchText)));
			}
			else
			{
				if (filters.containsKey("DT_PEDIDO_INI"))
				{
					// Takes the first 11 characters of dt_pedido and compares it as epoch seconds
					// from strftime('%s') against the start and end values. Those values are
					// yyyy-MM-dd strings from the date dialog or from the month period.
					conditions.add(String.format(
							" strftime('%%s', substr(ped.dt_pedido,1,11)) " +
									" between  strftime('%%s','%s') " +
									" and strftime('%%s', '%s')\n",
							filters.get("DT_PEDIDO_INI"),
							filters.get("DT_PEDIDO_FIM")
					));
				}

				if (filters.containsKey("DT_ENTREGA_INI"))
				{
					// Same seconds-based range test as for the order date, applied to dt_entrega
					// with the delivery keys.
					conditions.add(String.format(
							" strftime('%%s', substr(ped.dt_entrega,1,11)) " +
									" between  strftime('%%s','%s') " +
									" and strftime('%%s', '%s')\n",
							filters.get("DT_ENTREGA_INI"),
							filters.get("DT_ENTREGA_FIM")
					));
				}

				if (filters.containsKey("idempresa"))
					conditions.add(String.format(" e.idempresa = %s\n",
							filters.get("idempresa")));

				if (filters.containsKey("referencia"))
					conditions.add(String.format(" prod.referencia like '%s'\n",
							filters.get("referencia").trim()));

				if (filters.containsKey("ds_mat"))
					conditions.add(String.format(" prod.ds_mat like '%s%%'\n",
							CommonUtils.escapeSql(filters.get("ds_mat").trim())));

				if (filters.containsKey("tipo"))
					conditions.add(String.format(" prod.tipo like '%s%%'\n",
							filters.get("tipo").trim()));

				if (filters.containsKey("ds_cat"))
					conditions.add(String.format(" c.ds_cat like '%s%%'\n",
							filters.get("ds_cat").trim()));

				if (filters.containsKey("ds_classif"))
					conditions.add(String.format(" s.ds_classif like '%s%%'\n",
							filters.get("ds_classif").trim()));

				if (filters.containsKey("ds_marca"))
					conditions.add(String.format(" m.ds_marca like '%s%%'\n",
							filters.get("ds_marca").trim()));
			}

			// The user-id condition is always present, so the WHERE clause is never empty even
			// with no filters.
			String cond = TextUtils.join(" and ", conditions);

			String orderBy = "";
			// Indices follow the label order given to SortOrderDialog2 in onOptionsItemSelected:
			// code, description, quantity, cost, profit, commission, sale value.
			switch(sortField)
			{
				case 0:
					// Casting to integer makes references sort numerically, so 9 comes before 10.
					orderBy = " cast(prod.referencia as integer) ";
					break;
				case 1:
					orderBy = " prod.ds_mat ";
					break;
				case 2:
					orderBy = " qtde ";
					break;
				case 3:
					orderBy = " vlr_custo ";
					break;
				case 4:
					orderBy = " vlr_lucro ";
					break;
				case 5:
					orderBy = " vlr_comissao ";
					break;
				case 6:
					orderBy = " vlr_final ";
					break;
			}
			// Example: sortField 6 and sortDirection 1 give " order by  vlr_final  desc ".
			orderBy = String.format(" order by %s %s ", orderBy,
					sortDirection == 0 ? "asc" : "desc");

			queryString = queryString.concat(" select\n");
			// Sums per material. Both weight columns multiply each item's quantity by the
			// product's per-unit weight before summing.
			queryString = queryString.concat("\tite.idmaterial, sum(ite.qtde * prod.peso_bruto) as peso_bruto, sum(ite.qtde * prod.peso_liq) as peso_liq, sum(ite.qtde * prod.qtde_unid) qtde_unid, sum(ite.vlr_custo) vlr_custo, sum(ite.vlr_lucro) vlr_lucro,  sum(ite.vlr_comissao) vlr_comissao, sum(ite.qtde) qtde, sum(ite.vlr_final) vlr_final\n");
			queryString = queryString.concat(" from\n");
			queryString = queryString.concat("\tpedidos_itens ite\n");
			// Left joins keep item rows even when a related product, company, category,
			// classification or brand row is absent.
			queryString = queryString.concat("\tleft join produtos prod on prod.idmaterial = ite.idmaterial\n");
			queryString = queryString.concat("\tleft join pedidos ped on ped.idpedido = ite.idpedido\n");
			queryString = queryString.concat("\tleft join classificacoes s on s.idclassif = prod.idclassif\n");
			queryString = queryString.concat("\tleft join categorias c on c.idcategoria = prod.idcategoria\n");
			queryString = queryString.concat("\tleft join empresas e on e.idempresa = ped.idempresa\n");
			queryString = queryString.concat("\tleft join marcas m on m.idmarca = prod.idmarca\n");
			queryString = queryString.concat(" where\n");
			queryString = queryString.concat(cond);

			// Produces one result row per idmaterial and prod.vlr_custo pair.
			queryString = queryString.concat(" group by ite.idmaterial, prod.vlr_custo ");
			queryString = queryString.concat(orderBy);

			// The single ? placeholder is bound to the logged-in user's id.
			final Cursor cur = helper.getReadableDatabase().rawQuery(
					queryString,
					new String[] {String.valueOf(AppUtils.getLoggedUserId(context))}
			);

			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						OrderLine item = new OrderLine();
						// Loads a record for the row's idmaterial. Code, description and timestamp
						// are copied from it only when it is found; otherwise they keep
						// OrderLine's defaults.
						item.customer = AppHelpers.readAltRecord(cur, "idmaterial", helper);
						if (item.customer != null) {
							item.code = item.customer.reference;
							item.description = item.customer.description;
							item.timestamp = item.customer.timestamp;
						}
						// Each query column is stored in the OrderLine field named here, such as
						// qtde in unitPrice and vlr_final in taxRate. The adapter and report read
						// the values from these fields.
						item.unitPrice = cur.getDouble(cur.getColumnIndex("qtde"));
						item.taxRate = cur.getDouble(cur.getColumnIndex("vlr_final"));
						item.shipping = cur.getDouble(cur.getColumnIndex("vlr_custo"));
						item.commission = cur.getDouble(cur.getColumnIndex("vlr_lucro"));
						item.total = cur.getDouble(cur.getColumnIndex("vlr_comissao"));
						item.discountRate = cur.getDouble(cur.getColumnIndex("qtde_unid"));
						item.weight = cur.getDouble(cur.getColumnIndex("peso_bruto"));
						item.volume = cur.getDouble(cur.getColumnIndex("peso_liq"));

						// The totals come from the same per-row doubles the list shows, so the
						// footer sums match the listed rows.
						totalQty = totalQty.add(BigDecimal.valueOf(item.unitPrice));
						totalSales = totalSales.add(BigDecimal.valueOf(item.taxRate));
						totalCost = totalCost.add(BigDecimal.valueOf(item.shipping));
						totalProfit = totalProfit.add(BigDecimal.valueOf(item.commission));
						totalCommission = totalCommission.add(BigDecimal.valueOf(item.total));
						totalGrossWeight = totalGrossWeight.add(BigDecimal.valueOf(item.weight));
						totalNetWeight = totalNetWeight.add(BigDecimal.valueOf(item.volume));

						items.add(item);
					} while (cur.moveToNext());
				}
				// Closed after reading, and only when the query returned a cursor.
				cur.close();
			}

			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Skips the UI update when no context was given.
			if (context == null)
				return;

			// Replaces the list contents rather than appending to them.
			adapter.clear();
			adapter.addAll(items);

			// Set total values
			final TextView txtVendasPorProdutosQtde = (TextView) findViewById(R.id.txt_vendas_por_produtos_qtde);
			// Quantity is shown with up to three decimals; the two weight totals below use four.
			AppHelpers.setFormattedDecimalWithUnit(totalQty, "#,###,###.###", txtVendasPorProdutosQtde);

			final TextView txtVendasPorProdutosPesoBruto = (TextView) findViewById(R.id.txt_vendas_por_produtos_peso_bru);
			AppHelpers.setFormattedDecimalWithUnit(totalGrossWeight, "#,###,###.####", txtVendasPorProdutosPesoBruto);

			final TextView txtVendasPorProdutosPesoLiq = (TextView) findViewById(R.id.txt_vendas_por_produtos_peso_liq);
			AppHelpers.setFormattedDecimalWithUnit(totalNetWeight, "#,###,###.####", txtVendasPorProdutosPesoLiq);

			final TextView txtVendasPorProdutosVlrVendas = (TextView) findViewById(R.id.txt_vendas_por_produtos_vlr_vendas);
			AppHelpers.setFormattedDecimal(totalSales, txtVendasPorProdutosVlrVendas);

			final TextView txtVendasPorProdutosVlrCustos = (TextView) findViewById(R.id.txt_vendas_por_produto_vlr_custos);
			// With showProfit false, the label shows AppUtils.formatCurrency(0.0) rather than the
			// real cost.
			txtVendasPorProdutosVlrCustos.setText(AppUtils.formatCurrency(showProfit ? totalCost.doubleValue() : 0.0));

			final TextView txtVendasPorProdutosVlrLucros = (TextView) findViewById(R.id.txt_vendas_por_produto_vlr_lucros);
			txtVendasPorProdutosVlrLucros.setText(AppUtils.formatCurrency(showProfit ? totalProfit.doubleValue() : 0.0));

			final TextView txtVendasPorProdutosVlrComissoes = (TextView) findViewById(R.id.txt_vendas_por_produto_vlr_comissoes);
			AppHelpers.setFormattedDecimal(totalCommission, txtVendasPorProdutosVlrComissoes);

			// Tells the list its data changed so it redraws.
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Handles the general filter button's popup. Each choice adds a new chip, labels it, gives it
	 * the filter data key and a popup with item id 0 to select and id 99 to delete, then opens the
	 * matching input dialog at once.
	 */
	public MenuButtonView.OnMenuItemClickListener menuListener = new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(final MenuButtonView view, MenuItem item) {
			MenuButtonView menuButton;
			switch (item.getItemId()) {
				case R.id.menu_empresa:
					menuButton = createFilterButton();
					menuButton.button.setText(getString(R.string.empresa_1));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = companyListener;
					menuButton.label = "idempresa";
					// The callback is bound to the new chip, so the company picked in the dialog
					// belongs to that chip.
					CompanySearchDialog companySearchDialog = new CompanySearchDialog(HomeLstVendasPorProdutoFragment.this, "", new ProductSummaryCallback(HomeLstVendasPorProdutoFragment.this, menuButton));
					companySearchDialog.show();
					break;
				case R.id.menu_dt_movimento:
					menuButton = createFilterButton();
					menuButton.button.setText(getString(R.string.emissao_1));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = movementDateListener;
					// label holds the start-date key and caption the end-date key; refreshSales
					// uses both to store the range.
					menuButton.label = "DT_PEDIDO_INI";
					menuButton.caption = "DT_PEDIDO_FIM";
					showDateRangeDialog(menuButton);
					break;
				case R.id.menu_dt_entrega:
					menuButton = createFilterButton();
					menuButton.button.setText(VMApp.getResString(R.string.entrega));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = deliveryDateListener;
					menuButton.label = "DT_ENTREGA_INI";
					menuButton.caption = "DT_ENTREGA_FIM";
					showDateRangeDialog(menuButton);
					break;
				case R.id.menu_referencia:
					menuButton = createFilterButton();
					menuButton.button.setText(VMApp.getResString(R.string.res_referencia_do_produto));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = referenceListener;
					menuButton.label = "referencia";
					showTextInputDialog(menuButton);
					break;
				case R.id.menu_desc_produto:
					menuButton = createFilterButton();
					menuButton.button.setText(VMApp.getResString(R.string.desc_produto));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = productNameListener;
					menuButton.label = "ds_mat";
					showTextInputDialog(menuButton);
					break;
				case R.id.menu_tipo:
					menuButton = createFilterButton();
					menuButton.button.setText(VMApp.getResString(R.string.tipo_do_produto));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = typeListener;
					menuButton.label = "tipo";
					showTextInputDialog(menuButton);
					break;
				case R.id.menu_categoria:
					menuButton = createFilterButton();
					menuButton.button.setText(VMApp.getResString(R.string.categoria_do_produto));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = categoriaListener;
					menuButton.label = "ds_cat";
					showTextInputDialog(menuButton);
					break;
				case R.id.menu_classificacao:
					menuButton = createFilterButton();
					menuButton.button.setText(VMApp.getResString(R.string.classificacao_do_produto));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = classifListener;
					menuButton.label = "ds_classif";
					showTextInputDialog(menuButton);
					break;
				case R.id.menu_marca:
					menuButton = createFilterButton();
					menuButton.button.setText(VMApp.getResString(R.string.marca));
					menuButton.inflateMenu(R.menu.menu_filtro);
					menuButton.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					menuButton.addMenuItem(0, 99, 0, getString(R.string.excluir));
					menuButton.listener = brandListener;
					menuButton.label = "ds_marca";
					showTextInputDialog(menuButton);
			}
		}
	};

	/**
	 * Item 0 reopens the range dialog for this chip. Item 99 removes the chip and reloads, and the
	 * filter disappears because filters is rebuilt from the remaining chips.
	 */
	public MenuButtonView.OnMenuItemClickListener movementDateListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showDateRangeDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	/**
	 * Same select and delete handling as movementDateListener, for delivery-date chips.
	 */
	public MenuButtonView.OnMenuItemClickListener deliveryDateListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showDateRangeDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	/**
	 * Item 0 reopens company selection bound to this chip; item 99 removes the chip and reloads.
	 */
	public MenuButtonView.OnMenuItemClickListener companyListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					CompanySearchDialog companySearchDialog = new CompanySearchDialog(HomeLstVendasPorProdutoFragment.this, "", new ProductSummaryCallback(HomeLstVendasPorProdutoFragment.this, view));
					companySearchDialog.show();
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	/**
	 * Text-filter chips share this pattern: 0 reopens the text dialog for the chip and 99 removes
	 * it and reloads. The listeners below do the same for their keys.
	 */
	public MenuButtonView.OnMenuItemClickListener referenceListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener productNameListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener typeListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener categoriaListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener classifListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener brandListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(MenuButtonView view, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(view);
					break;
				case 99:
					filterPanel.removeView(view);
					refreshSales();
					break;
			}
		}
	};

	/**
	 * Any view other than prevButton moves the period forward. The month label is then updated
	 * before the reload.
	 */
	public class PeriodNavListener implements View.OnClickListener {
        public final HomeLstVendasPorProdutoFragment owner = HomeLstVendasPorProdutoFragment.this;

		@Override
		public void onClick(View v) {
			if (v == prevButton) {
				period.previous();
			} else {
				period.next();
			}

			monthLabel.setText(period.formatLabel());
			refreshSales();
		}
	}

	/**
	 * The first chip gets the filter icon and later chips the overflow icon. The chip is added to
	 * the panel before it is returned, so even a cancelled dialog leaves it in place.
	 */
	public MenuButtonView createFilterButton() {
		MenuButtonView menuButton = new MenuButtonView(this);
		menuButton.setImageResurce(filterPanel.getChildCount() == 0
				? getResources().getDrawable(R.drawable.img_filtro)
				: getResources().getDrawable(R.drawable.menu_overflow));
		filterPanel.addView(menuButton);

		return menuButton;
	}

	public final void refreshSales() {

		// Rebuilt from scratch so removed or changed chips leave no stale keys.
		filters.clear();
		for (int i = 1; i < filterPanel.getChildCount(); i++)
		{
			final MenuButtonView view = (MenuButtonView)filterPanel.getChildAt(i);
			// Chips whose dialog was cancelled still have an empty tag and add nothing.
			if (!view.getTagText().equals("")) {
				filters.put(view.getLabel(), CommonUtils.escapeSql(view.getTagText()));

				// Date chips also keep the end date, read from detail and stored under the caption
				// key.
				if ("DT_PEDIDO_INI".equals(view.getLabel()) || "DT_ENTREGA_INI".equals(view.getLabel()))
					filters.put(view.getCaption(), view.getDetail());
			}
		}

		// The month period is used only when no chip gave a filter. For example, a lone
		// description chip returns rows from all dates.
		if (filters.size() == 0)
		{
			filters.put("DT_PEDIDO_INI", period.getStartDate().toDateString());
			filters.put("DT_PEDIDO_FIM", period.getEndDate().toDateString());
		}

		(new SalesTask(this)).execute(new String[0]);
	}

	/**
	 * Opens the date dialog preset to the current month. On confirm it writes the range to the
	 * chip and reloads.
	 */
	public void showDateRangeDialog(final MenuButtonView button)
	{
		AppDate initialDate = AppUtils2.firstDayOfMonth();
		AppDate endDate = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

		final DateFilterDialog dialog = new DateFilterDialog(this);
		dialog.dialog.setTitle(button.getButtonText());
		dialog.setDateRange(initialDate.date, endDate.date);

		dialog.dateRangeListener = new DateRangeListener() {
			@Override
			public void onDateRangeChanged(View view, Date startDate, Date endDate) {

				// The chip text shows the range in the resource date pattern. The tag and detail
				// below keep yyyy-MM-dd, which strftime can parse.
				button.button.setText(String.format("%s: %s - %s",
								button.getButtonText(),
								new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale.getDefault()).format(startDate),
								new SimpleDateFormat(VMApp.getResString(R.string.dd_mm_yyyy), Locale.getDefault()).format(endDate))
				);

				// Stays empty if the start date is null or formatting throws. refreshSales then
				// skips this chip.
				CharSequence yearsString = "";
				if (startDate != null)
					try {
						yearsString = DateFormat.format("yyyy-MM-dd", startDate);
					} catch (Exception ex) {
					}
				button.tag = yearsString.toString();

				CharSequence yearsStringEndDate = "";
				if (endDate != null)
					try {
						yearsStringEndDate = DateFormat.format("yyyy-MM-dd", endDate);
					} catch (Exception ex) {
					}
				button.detail = yearsStringEndDate.toString();

				refreshSales();
			}
		};

		dialog.dialog.show();
	}

	/**
	 * Asks for one line of text for a chip. Empty input is ignored, so the chip keeps any earlier
	 * value.
	 */
	public void showTextInputDialog(final MenuButtonView button) {
		androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(HomeLstVendasPorProdutoFragment.this);
		alert.setTitle(button.getButtonText());

		final EditText input = new EditText(HomeLstVendasPorProdutoFragment.this);

		alert.setView(input);
		alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int whichButton)
			{
				String text = input.getText().toString();
				if (text.isEmpty())
					return;

				button.button.setText(String.format("%s: %s", button.getButtonText(), text));
				// The raw text is stored as the tag; refreshSales passes it through
				// CommonUtils.escapeSql before it reaches the filters.
				button.tag = text;
				refreshSales();
			}
		});

		// Cancel changes nothing. A new chip keeps an empty tag and so has no effect on the query.
		alert.setNegativeButton(getString(android.R.string.cancel),  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		alert.show();
	}

	/**
	 * Views, adapter, sort preferences and period must all be set before the final refreshSales,
	 * because the task and refreshSales read them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_lst_vendas_por_produto_activity);

		prevButton = findViewById(R.id.img_mes_left);
		monthLabel = (TextView) findViewById(R.id.txt_mes);
		nextButton = findViewById(R.id.img_mes_right);

		filterPanel = findViewById(R.id.flowPanel);

		MenuButtonView filterButton = createFilterButton();
		filterButton.button.setText(getString(R.string.filtrar));
		filterButton.inflateMenu(R.menu.popup_add_filtro_vendas_por_produto);
		filterButton.listener = menuListener;
		showProfit = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO");
		showProfit = Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");

		adapter = new SalesByProductAdapter(this, showProfit);
		listView = (ListView) findViewById(R.id.lvVendasPorProdutos);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);

		// Build onItemClick event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

				// Rows without a loaded record are ignored. Otherwise a confirmation opens the
				// product editor with the record's id as idmaterial.
				final OrderLine item = adapter.getSalesItem(pos);
				if (item == null || item.customer == null)
					return;

				(new AlertDialog.Builder(HomeLstVendasPorProdutoFragment.this))
						.setTitle(VMApp.getResString(R.string.Produtos))
						.setMessage(VMApp.getResString(R.string.deseja_abrir_o_cadastro_do_produto))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);
								it.putExtra("idmaterial", item.customer.id);
								startActivity(it);
								dialog.dismiss();
							}
						})
						.setNegativeButton(android.R.string.no, null).show();
			}
		});

		// The saved sort choice is restored before the first load, so the initial list is already
		// in that order.
		sortField = AppUtils.getIntPref(this, "#prod_ordem_prod_vend", 0);
		sortDirection = AppUtils.getIntPref(this, "#prod_direcao_prod_vend", 0);

		new AccountLoader("");
		period = new MonthPeriod(2);

		prevButton.setOnClickListener(navListener);
		nextButton.setOnClickListener(navListener);
		monthLabel.setText(period.formatLabel());

		monthLabel.setOnClickListener(new VendasProdutoClickListener(navListener));

		// The first load: with no chips yet, it shows the current month period.
		refreshSales();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lst_vendas_por_produto, menu);

		// The search view sends its text events to this activity.
		SearchView mySearchView = (SearchView)menu.findItem(R.id.search).getActionView();
		mySearchView.setQueryHint(VMApp.getResString(R.string.produto_3_dots));
		mySearchView.setOnQueryTextListener(this);

		return true;
	}

	@Override
	public boolean onQueryTextChange(final String pText)
	{
		// Each text change clears the search and reloads with the chip or period filters. Only
		// onQueryTextSubmit applies typed text.
		searchText = "";
		searchActive = searchText.length() > 0;
		// Recarrega a tabela:
		refreshSales();

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(final String pText)
	{
		// Submitting an empty string turns search off again.
		searchText = pText;
		searchActive = searchText.length() > 0;
		// Recarrega a tabela:
		refreshSales();

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_ordenar_produtos_vendidos:
				// Reloads the saved sort choice so the dialog opens with it selected.
				sortField = AppUtils.getIntPref(this, "#prod_ordem_prod_vend", 0);
				sortDirection = AppUtils.getIntPref(this, "#prod_direcao_prod_vend", 0);

				SortOrderDialog2 dialog2 = new SortOrderDialog2(this, new String[] {
						VMApp.getResString(R.string.codigo),
						VMApp.getResString(R.string.descricao),
						VMApp.getResString(R.string.qtde_vendida),
						VMApp.getResString(R.string.vlr_custo),
						VMApp.getResString(R.string.vlr_lucro),
						VMApp.getResString(R.string.vlr_comissao),
						VMApp.getResString(R.string.vlr_venda)
				}, sortField, sortDirection);

				dialog2.builder.setTitle(VMApp.getResString(R.string.ordenacao));
				// Saves the new choice for later sessions and runs a SalesTask directly, reusing
				// the current filters map without rebuilding it.
				dialog2.listener = new StubClickListener() {
					@Override
					public void onClick(View pView) {
						// Salva preferencia:
						sortField = selectedField;
						sortDirection = selectedDirection;
						AppUtils.putIntPref(HomeLstVendasPorProdutoFragment.this, "#prod_ordem_prod_vend", sortField);
						AppUtils.putIntPref(HomeLstVendasPorProdutoFragment.this, "#prod_direcao_prod_vend", sortDirection);

						(new SalesTask(HomeLstVendasPorProdutoFragment.this)).execute(new String[0]);
					}
				};

				dialog2.builder.show();

				break;

			case R.id.action_design_report_produtos_vendidos:
				// Opens the report designer with report_code set to "4".
				Intent intent = new Intent(getApplicationContext(), DesignReportActivity.class);
				intent.putExtra("report_code", "4");
				startActivity(intent);
				break;

			case R.id.action_imprimir_produtos_vendidos:
				List<OrderLine> items = new ArrayList<OrderLine>();
				// Copies the rows in their current displayed order for the printable report.
				for (int i = 0; i < adapter.getCount(); i++) {
					items.add(adapter.getSalesItem(i));
				}

				ShareOptionsDialog shareOptions = new ShareOptionsDialog(
						HomeLstVendasPorProdutoFragment.this,
						new SalesByProductReport(HomeLstVendasPorProdutoFragment.this, items, this));
				shareOptions.options = 127;
				shareOptions.showOptions();
				break;
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

}
