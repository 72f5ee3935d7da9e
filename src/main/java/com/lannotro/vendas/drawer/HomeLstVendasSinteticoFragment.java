/*
 * Shows a list of sales with a row of totals, and lets the user narrow it with filter buttons,
 * month navigation, a customer search box and a saved sort order. Every change goes through
 * refreshResults: it rebuilds the filters map from the search state or from the buttons in
 * filterPanel, then restarts loader 0. onCreateLoader turns that map into a JSON string for
 * OrderSearchLoader. onLoadFinished passes the resulting FinancialTotals to showTotals, which
 * refills the adapter and the total views. The filter buttons themselves hold the filter values,
 * and filters is only a scratch map rebuilt on each refresh, so filterPanel, adapter and dateRange
 * must exist before the first refresh.
 */
package com.lannotro.vendas.drawer;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.common.CommonUtils;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.VendasSinteticoAdapter;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Permissions;
import app.sales.db.Seller;
import app.listener.ClientSelectListener;
import app.listener.ErrorListener;
import app.report.FinancialTotals;
import app.report.OrderSearchLoader;
import app.report.SalesReportExporter;
import app.report.SalesSyntheticClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;
import app.dialogs.SellerPickerDialog;
import app.dialogs.ShareOptionsDialog;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.dialogs.CompanySearchDialog;
import app.sales.ui.FlexHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HomeLstVendasSinteticoFragment extends AppCompatActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks {
	public static final int ZERO_INDEX = 0;
	/**
	 * Filter key to value and description, rebuilt from scratch by each refreshResults call; its
	 * values become the JSON handed to the loader.
	 */
	public HashMap<String, TextFields> filters = new HashMap<String, TextFields>();
	public VendasSinteticoAdapter adapter;
	public ListView listView;
	public View monthLeftButton;
	public TextView monthLabel;
	public View monthRightButton;
	public MonthPeriod dateRange;
	public FlowLayout filterPanel;
	/**
	 * The sort column index (position in the sort dialog's option list) and the direction, both
	 * persisted as int preferences and passed to OrderSearchLoader.
	 */
	public int sortOrder;
	public int sortDirection;
	/**
	 * When searching is true, refreshResults ignores every filter button and the default period
	 * and filters by the query alone.
	 */
	public boolean searching = false;
	public String query = "";
	/**
	 * Controls whether the cost, profit and profit-percent totals show real values or 0, and is
	 * passed to the adapter and to the detail screen.
	 */
	public boolean showProfit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_vendas_sintetico_activity);

		monthLeftButton = findViewById(R.id.img_mes_left);
		monthLabel = (TextView) findViewById(R.id.txt_mes);
		monthRightButton = findViewById(R.id.img_mes_right);

		filterPanel = (FlowLayout) findViewById(R.id.flowPanel);
		// The first child of filterPanel is this "Filtrar" button, which only opens the menu of
		// filter kinds. refreshResults skips index 0 for this reason.
		MenuButtonView addMenuButton = addFilterButton();
		String label = getString(R.string.filtrar);
		addMenuButton.button.setText(label);
		addMenuButton.inflateMenu(R.menu.popup_add_filtro_vendas_sintetico);
		addMenuButton.listener = filterMenuListener;

		showProfit = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO");
		showProfit = Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");
		adapter = new VendasSinteticoAdapter(this, showProfit);
		listView = (ListView) findViewById(R.id.lvVendas);
		listView.setAdapter(adapter);
		// A tap opens the detail screen, passing the row's customerId field under the "idpedido"
		// extra and the profit flag under "A". Rows the adapter returns as null are ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Order o = adapter.getItem(position);
				if (o == null)
					return;
				Intent myIntent = new Intent(getApplicationContext(), ActivityVendaDetalhe.class);
				myIntent.putExtra("idpedido", o.customerId);
				myIntent.putExtra("A", showProfit);
				startActivity(myIntent);
			}
		});
		// A long press asks for confirmation before opening the sale in the order screen built by
		// AppUtils.createOrderIntent. Returning true consumes the press, so no normal click
		// follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				final Order o = adapter.getItem(position);
				if (o == null)
					return true;

				AlertDialog.Builder alert = new AlertDialog.Builder(HomeLstVendasSinteticoFragment.this);
				alert.setTitle("Cadastro");
				String msg = VMApp.getStringRes(R.string.deseja_abrir_a_venda);
				alert.setMessage(msg);

				alert.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent startActivity = AppUtils.createOrderIntent(getApplicationContext());
								startActivity.putExtra("idpedido", o.customerId);
								startActivity(startActivity);
								dialog.dismiss();
							}
						});
				alert.setNegativeButton(android.R.string.no, null);
				alert.show();
				return true;
			}
		});
		loadSortOrder();

		new AccountLoader("");

		// dateRange must be set before refreshMonthControls and refreshResults, because both read
		// it to label the month and to build the default date filter.
		dateRange = new MonthPeriod(2);
		// monthNavListener is a field initializer, so it already exists here. This call wires the
		// arrows and the label to it.
		monthNavListener.refreshMonthControls(monthLabel, monthLeftButton, monthRightButton);
		refreshResults();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_lst_vendas_sintetico, menu);

		MenuItem searchMenuItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		String qry = VMApp.getStringRes(R.string.cliente1);
		searchView.setQueryHint(qry);
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_ordenar_vendas_sint:
				// Re-reads the stored preferences so the dialog opens on the saved column and
				// direction, not on values left from an earlier change.
				loadSortOrder();
				SortOrderDialog2 orderDialog = new SortOrderDialog2(this,
						new String[] {
								VMApp.getStringRes(R.string.codigo),
								VMApp.getStringRes(R.string.razao_social_nome),
								VMApp.getStringRes(R.string.data_pedido),
								VMApp.getStringRes(R.string.data_entrega),
								VMApp.getStringRes(R.string.vlr_venda),
								VMApp.getStringRes(R.string.vlr_lucro),
								VMApp.getStringRes(R.string.vlr_custo),
								VMApp.getStringRes(R.string.Vlr_comissao),
						},sortOrder, sortDirection);
				String title=VMApp.getStringRes(R.string.ordenacao);
				orderDialog.builder.setTitle(title);
				orderDialog.listener = new StubClickListener() {
					@Override
                    public void onClick(View v) {
						// order and direction are filled in by the dialog before this is called
						sortOrder = order;
						sortDirection = direction;
						AppUtils.putIntPref(HomeLstVendasSinteticoFragment.this, "#prod_ordem_vend", sortOrder);
						AppUtils.putIntPref(HomeLstVendasSinteticoFragment.this, "#prod_direcao_vend", sortDirection);
						refreshResults();
					}
				};
				orderDialog.builder.show();
				return true;
			case R.id.action_ver_mapa:
				// Sends the ids of all rows in the adapter as strings, in their current order, so
				// the map shows exactly the filtered list.
				ArrayList<String> lstIds = new ArrayList<String>();
				int max = adapter.getCount();
				for (int i = 0; i < max; i++)
					lstIds.add(String.valueOf(adapter.getItem(i).id));
				Intent intent = new Intent(this, MapsWorksActivity.class);
				intent.putExtra("TITULO", getTitle());
				intent.putStringArrayListExtra("LISTA_IDS", lstIds);
				startActivity(intent);
				return true;
			case R.id.action_imprimir_vendas_sint:
				// Copies every row in the adapter into a list for the exporter. The export
				// therefore follows the current filters and sort.
				ArrayList<Order> orderList = new ArrayList<Order>();
				int count = adapter.getCount();
				for (int i = 0; i < count; i++)
					orderList.add(adapter.getItem(i));
				SalesReportExporter ex = new SalesReportExporter(this, orderList, this);
				ShareOptionsDialog dlg = new ShareOptionsDialog(this, ex);
				dlg.options = 127;
				dlg.showOptions();
				return true;
			case R.id.action_design_report_vendas_sint:
				Intent myIntent = new Intent(getApplicationContext(), DesignReportActivity.class);
				myIntent.putExtra("report_code", "5");
				startActivity(myIntent);
				break;
		}
		return true;
	}

	private void loadSortOrder() {
		sortOrder = AppUtils.getIntPref(this, "#prod_ordem_vend", 0);
		sortDirection = AppUtils.getIntPref(this, "#prod_direcao_vend", 0);
	}

	/**
	 * Each menu choice adds a new filter button whose fields carry the filter: label is the filter
	 * key, caption is the end-date key for ranges, extra is the text prefix, and tag, detail and
	 * note are set later by the dialog. Every button gets item 0 to reselect and item 99 to
	 * delete, then its dialog opens at once. Until a value is chosen, refreshResults ignores the
	 * button.
	 */
	public MenuButtonView.OnMenuItemClickListener filterMenuListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
		public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_dt_movimento:
					MenuButtonView mb = addFilterButton();
					mb.extra = getString(R.string.emissao_1);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = dtMovimentoListener;
					mb.label = "DT_PEDIDO_INI";
					mb.caption = "DT_PEDIDO_FIM";
					showDateRangeDialog(mb);
					break;
				case R.id.menu_dt_entrega:
					mb = addFilterButton();
					mb.extra = VMApp.getStringRes(R.string.entrega);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = dtEntregaListener;
					mb.label = "DT_ENTREGA_INI";
					mb.caption = "DT_ENTREGA_FIM";
					showDateRangeDialog(mb);
					break;
				case R.id.menu_nro_pedido:
					mb = addFilterButton();
					mb.extra = getString(R.string.nro_pedido1);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = nroPedidoListener;
					mb.label = "nro_pedido";
					showTextInputDialog(mb);
					break;
				case R.id.menu_vendedor:
					mb = addFilterButton();
					mb.extra = getString(R.string.vendedor2);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = vendedorListener;
					mb.label = "idvendedor";
					showVendedorDialog(mb);
					break;
                case R.id.menu_empresa:
                    mb = addFilterButton();
                    mb.extra = getString(R.string.empresa_1);
                    mb.inflateMenu(R.menu.menu_filtro);
                    mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
                    mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
                    mb.listener = empresaListener;
                    mb.label = "idempresa";
                    showEmpresaDialog(mb);
                    break;
				case R.id.menu_status_ped:
					mb = addFilterButton();
					mb.extra = getString(R.string.status_pedido1);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = statusPedidoListener;
					mb.label = "status_ped";
					showStatusPedidoDialog(mb);
					break;
				case R.id.menu_status_frete:
					mb = addFilterButton();
					mb.extra = getString(R.string.status_frete);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = statusFreteListener;
					mb.label = "status_frete";
					showStatusFreteDialog(mb);
					break;
				case R.id.menu_cidade:
					mb = addFilterButton();
					mb.extra = getString(R.string.cidade);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = cidadeListener;
					mb.label = "ds_cidade";
					showTextInputDialog(mb);
					break;
				case R.id.menu_cond_pagto:
					mb = addFilterButton();
					mb.extra = getString(R.string.Cond_de_pagamento);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = condPagtoListener;
					mb.label = "idcondpagto";
					showCondPagtoDialog(mb);
					break;
				case R.id.menu_forma_cobranca:
					mb = addFilterButton();
					mb.extra = getString(R.string.res_forma_cobranca);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = formaCobrancaListener;
					mb.label = "idcobranca";
					showFormaCobrancaDialog(mb);
					break;
				// The carrier button reuses the company listener and dialog; only its key,
				// idempresa_trans, differs from the company filter.
				case R.id.menu_nome_transp:
					mb = addFilterButton();
					mb.extra = getString(R.string.transportadora1);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = empresaListener;
					mb.label = "idempresa_trans";
					showEmpresaDialog(mb);
					break;
				case R.id.menu_tipo_pedido:
					mb = addFilterButton();
					mb.extra = getString(R.string.tipo_pedido);
					mb.inflateMenu(R.menu.menu_filtro);
					mb.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					mb.addMenuItem(0, 99, 0, getString(R.string.excluir));
					mb.listener = tipoPedidoListener;
					mb.label = "tipo_ped";
					showTipoPedidoDialog(mb);
					break;
			}
		}
	};

	/**
	 * Item 0 reopens the date dialog for this button, and item 99 removes it from the panel and
	 * refreshes, so its filter disappears from the next query. The other listeners below follow
	 * the same two cases with their own dialogs.
	 */
	public MenuButtonView.OnMenuItemClickListener dtMovimentoListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					CharSequence exibicao = item.getTitle();
					sender.button.setText(exibicao);
					showDateRangeDialog(sender);
					break;
				case 99:
					// Removing the view is enough, because refreshResults reads filters only from
					// the buttons still in filterPanel.
					filterPanel.removeView(sender);
					refreshResults();
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener dtEntregaListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					CharSequence exibicao = item.getTitle();
					sender.button.setText(exibicao);
					showDateRangeDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener empresaListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showEmpresaDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener tipoPedidoListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTipoPedidoDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener vendedorListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showVendedorDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener statusPedidoListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showStatusPedidoDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener statusFreteListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showStatusFreteDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener nroPedidoListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener cidadeListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showTextInputDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener formaCobrancaListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showFormaCobrancaDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener condPagtoListener = new MenuButtonView.OnMenuItemClickListener() {
		@Override
        public void onItemSelected(MenuButtonView sender, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
					showCondPagtoDialog(sender);
					break;
				case 99:
					filterPanel.removeView(sender);
					refreshResults();
					break;
			}
		}
	};

	/**
	 * The first button added to an empty panel gets the filter icon, and every later one gets the
	 * overflow icon. Each is appended at the end of the panel.
	 */
	public MenuButtonView addFilterButton() {
		MenuButtonView addMenuButton = new MenuButtonView(this);
		addMenuButton.setImageResurce(filterPanel.getChildCount() == 0 ?
				getResources().getDrawable(R.drawable.img_filtro) :
				getResources().getDrawable(R.drawable.menu_overflow));
		filterPanel.addView(addMenuButton);
		return addMenuButton;
	}

	public void showTextInputDialog(final MenuButtonView item) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String title = item.getButtonText();
		alert.setTitle(title);
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String text = input.getText().toString();
				// Empty input leaves the button unchanged, so a button that never got text keeps
				// an empty tag and is skipped by refreshResults.
				if (text.isEmpty())return;
				String s = String.format("%s: %s", item.extra, text);
				item.button.setText(s);
				// The raw text becomes the filter value; refreshResults escapes it for SQL before
				// use.
				item.tag = text;
				item.note = item.getButtonText();
				refreshResults();
			}
		});
		alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	public void showCondPagtoDialog(final MenuButtonView item) {
		DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
		// Loads the payment terms for the current customer. Each option shows its reference and
		// description, but only the reference is kept as the filter value.
		final List<PaymentTerm> paymentTerms = dh.get_CondPagtos(Customer.getInstance().customerId,
                FileConstants.EMPTY);
		String[] opcoes = new String[paymentTerms.size()];
		String[] valores = new String[paymentTerms.size()];
		for (int i = 0; i < paymentTerms.size(); i++) {
			PaymentTerm cp = paymentTerms.get(i);
			opcoes[i] = String.format("%s %s", cp.reference, cp.description);
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String title = item.getButtonText();
		alert.setTitle(title);
		//Selecionar condição de pagamento
		alert.setSingleChoiceItems(opcoes, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = String.format("%s: %s", item.extra, paymentTerms.get(which).reference);
						item.button.setText(s);
                        item.tag = paymentTerms.get(which).reference;
						item.note = item.getButtonText();
						refreshResults();
						dialog.dismiss();
					}
				});
		alert.show();

	}

	public void showDateRangeDialog(final MenuButtonView item) {
		// The dialog starts on the current month, from its first day to its last.
		AppDate a = AppUtils2.firstDayOfMonth();
		AppDate ap = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

		DateFilterDialog dialog = new DateFilterDialog(this);
		String title = item.extra;
		dialog.dialog.setTitle(title);
		dialog.setDateRange(a.date, ap.date);
		dialog.dateRangeListener = new DateRangeListener() {
			@Override
            public void onDateRangeChanged(View v, Date start, Date end) {
				// The button shows both dates in the display format from the string resource,
				// while tag and detail keep them as yyyy-MM-dd for the query.
				String s = String.format("%s: %s - %s", item.extra,
						new SimpleDateFormat(VMApp.getStringRes(R.string.dd_mm_yyyy), Locale
								.getDefault()).format(start), new SimpleDateFormat(VMApp.getStringRes(R.string.dd_mm_yyyy),
								Locale.getDefault()).format(end));
				item.button.setText(s);
				String dateStart = "";
				try {
					// A null date, or a failure while formatting it, leaves the value as an empty
					// string. An empty start tag makes refreshResults skip this button entirely.
					dateStart = start != null ? DateFormat.format("yyyy-MM-dd",
							start).toString() : "";
				} catch (Exception e) {
				}
				String dateEnd = "";
				try {
					dateEnd = end != null ? DateFormat.format("yyyy-MM-dd", end)
							.toString() : "";
				} catch (Exception e) {
				}
				item.tag = dateStart;
				item.detail = dateEnd;
				item.note = item.getButtonText();
				refreshResults();
			}
		};
		dialog.dialog.show();
	}

	public void showEmpresaDialog(final MenuButtonView item) {
		CompanySearchDialog dialog = new CompanySearchDialog(this, "", new ClientSelectListener() {
			@Override
			public void onClientSelected(Company2 c) {
				// A null result, for example when the search is closed without a choice, leaves
				// the button as it was.
				if (c != null) {
					String s = String.format("%s: %s - %s", item.extra, c.reference,
							c.displayNameTrade());
					item.button.setText(s);
					// The filter value is the numeric company id as text, while the button shows
					// reference and trade name.
					item.tag = String.valueOf(c.companyId);
					item.note = item.getButtonText();
					refreshResults();
				}
			}
		});
		dialog.show();
	}

	public void showFormaCobrancaDialog(final MenuButtonView item) {
		DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
		// Same flow as the payment-term dialog, using only the active payment methods of the
		// current customer.
		final List<PaymentMethod> paymentMethodList = dh.listFormasCobrancaAtivo(Customer.getInstance().customerId,
                FileConstants.EMPTY);
		String[] opcoes = new String[paymentMethodList.size()];
		String[] valores = new String[paymentMethodList.size()];
		for (int i = 0; i < paymentMethodList.size(); i++) {
			PaymentMethod cp = paymentMethodList.get(i);
			opcoes[i] = String.format("%s %s", (cp.reference), cp.description);
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String title = item.getButtonText();
		alert.setTitle(title);
		alert.setSingleChoiceItems(opcoes, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String s = String.format("%s: %s", item.extra, paymentMethodList.get(which).reference);
				item.button.setText(s);
                item.tag = paymentMethodList.get(which).reference;
				item.note = item.getButtonText();
				refreshResults();
				dialog.dismiss();
			}
		});
		alert.show();
	}

	public void showStatusFreteDialog(final MenuButtonView item) {
		// tags and opcoes are parallel arrays: the chosen index picks the display text from opcoes
		// and the stored code from tags, so both must keep the same order and length.
		String[] tags = {"SF", "PE", "EN"};
		final String[] opcoes = {getString(R.string.sem_frete), getString(R.string.pendente), getString(R.string.entregue)};
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String title = item.extra;
		alert.setTitle(title);
		alert.setSingleChoiceItems(opcoes, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = String.format("%s: %s", item.extra, opcoes[which]);
						item.button.setText(s);
						item.tag = tags[which];
						item.note = item.getButtonText();
						refreshResults();
						dialog.dismiss();
					}
				});
		alert.show();
	}

	public void showStatusPedidoDialog(final MenuButtonView item) {
		// Parallel arrays as in the freight dialog; for example, picking the third option shows
		// the cancelled text and stores "CA".
		String[] tags = {"AB", "FA", "CA"};
		final String[] opcoes = {getString(R.string.aberto), getString(R.string.faturado), getString(R.string.cancelado)};
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String title = item.extra;
		alert.setTitle(title);
		alert.setSingleChoiceItems(opcoes, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = String.format("%s: %s", item.extra, opcoes[which]);
						item.button.setText(s);
						item.tag = tags[which];
						item.note = item.getButtonText();
						refreshResults();
						dialog.dismiss();
					}
				});
		alert.show();
	}

	public void showTipoPedidoDialog(final MenuButtonView item) {
		// Choosing either type sets a tipo_ped filter. That also turns off the default EXTRA
		// restriction to orders that refreshResults otherwise adds.
		String[] tags = {"P", "O"};
		final String[] opcoes = {getString(R.string.pedido), getString(R.string.orcamento)};
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String title = item.extra;
		alert.setTitle(title);
		alert.setSingleChoiceItems(opcoes, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = String.format("%s: %s", item.extra, opcoes[which]);
						item.button.setText(s);
						item.tag = tags[which];
						item.note = item.getButtonText();
						refreshResults();
						dialog.dismiss();
					}
				});
		alert.show();
	}

	public void showVendedorDialog(final MenuButtonView item) {
		SellerPickerDialog dialog = new SellerPickerDialog();
		dialog.context = this;
		// Offers the sellers of the current customer's profile; with autoSelectSingle set, the
		// dialog may select a single entry for the user.
		dialog.list = Seller
				.listByProfile(Customer.getInstance().profileRef);
		dialog.autoSelectSingle = true;
		dialog.listener = new ErrorListener() {
			// The callback receives the chosen seller as an Object. Null is ignored; otherwise the
			// seller id as text becomes the filter value.
			public void onError(Object selected) {
				Seller s = (Seller) selected;
				if (s == null) {
					return;
				}
				String buttonText = String.format(
						"%s: %s", item.extra,
						s.displayLabel());
				item.button.setText(buttonText);
				item.tag = String.valueOf(s.id);
				item.note = item.getButtonText();
				refreshResults();
			}
		};
		dialog.show();
	}

	@Override
	public Loader<FinancialTotals> onCreateLoader(int id, Bundle bundle) {
		JSONObject filterSet = new JSONObject();
		try {
			// Each entry becomes one JSON property named by its key, for example
			// {"DT_PEDIDO_INI":"2024-01-01",...}. The description in third is not sent.
			for(TextFields each:filters.values()){
				filterSet.put(each.first, each.second);
			}
			return new OrderSearchLoader(this, filterSet.toString(),sortOrder,sortDirection);
		} catch (Exception e) {
			// Any failure while building the filter JSON gives no loader instead of passing the
			// exception on.
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		FinancialTotals totals = (FinancialTotals) data;
		showTotals(totals);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Replaces the adapter contents with the loaded entries and writes the count and each total to
	 * its view. The cost, profit and profit-percent views show 0 unless showProfit is set.
	 */
	public void showTotals(FinancialTotals totals) {
		adapter.clear();
		adapter.addAll(totals.entries);
		TextView txvqtd_itens = (TextView) findViewById(R.id.txt_vendas_qtde_itens);
		txvqtd_itens.setText(String.valueOf(totals.entries.size()));
		TextView txvsaldo_atual = (TextView) findViewById(R.id.txt_vendas_totais_vlr_vendas);
		txvsaldo_atual.setText(AppUtils.formatCurrency(totals.totalOpen));
		txvsaldo_atual = (TextView) findViewById(R.id.txt_vendas_totais_vlr_custos);
		txvsaldo_atual.setText(AppUtils.formatCurrency(showProfit ? totals.totalPaid : 0.0));
		txvsaldo_atual = (TextView) findViewById(R.id.txt_vendas_totais_vlr_lucros);
		txvsaldo_atual.setText(AppUtils.formatCurrency(showProfit ? totals.totalDiscount : 0.0));
		txvsaldo_atual = (TextView) findViewById(R.id.txt_vendas_totais_vlr_comissoes);
		txvsaldo_atual.setText(AppUtils.formatCurrency(totals.totalInterest));
		txvsaldo_atual = (TextView) findViewById(R.id.txt_vendas_totais_vlr_frete);
		txvsaldo_atual.setText(AppUtils.formatCurrency(totals.totalFine));
		txvsaldo_atual = (TextView) findViewById(R.id.txt_vendas_totais_perc_lucros);
		txvsaldo_atual.setText(AppUtils.formatPercent(showProfit ? totals.totalDue : 0.0, 2));
		// The colour comes from the real totalDue even when the percentage text is forced to 0.
		FlexHelper.setTextValueColor(txvsaldo_atual, totals.totalDue);
	}

	/**
	 * Reuses the entry when the key already exists, so the last call wins. For example, two city
	 * buttons with "A" then "B" send only "B".
	 */
	public void putFilter(String label, String value, String description) {
		if (!filters.containsKey(label))
			filters.put(label, new TextFields());
		filters.get(label).first = label;
		filters.get(label).second = value;
		filters.get(label).third = description;
	}

	public final void refreshResults() {
		// Clearing first means a removed button or a finished search leaves no stale filter
		// behind.
		filters.clear();
		if (searching) {
			putFilter("nome", CommonUtils.escapeSql(query), "");
		} else {
			boolean tipoPedFilter = false;
			// Starts at 1 to skip the "Filtrar" menu button, which holds no filter.
			for (int i = 1; i < filterPanel.getChildCount(); i++) {
				MenuButtonView mb = (MenuButtonView) filterPanel.getChildAt(i);
				if (!mb.getTagText().equals("")) {
					putFilter(mb.getLabel(), CommonUtils.escapeSql(mb.getTagText()), mb.note);
					// A date-range button stores its end date in detail under the key in caption,
					// so one button adds both the start and end filters.
					if ("DT_PEDIDO_INI".equals(mb.getLabel()) || "DT_ENTREGA_INI".equals(mb.getLabel())) {
						putFilter(mb.getCaption(), mb.getDetail(), "");
					}

					//TiPo Pedido
					tipoPedFilter = ("tipo_ped".equals(mb.getLabel()) ? true : (tipoPedFilter ? true : false));
				}
			}

			//Padrão: emissão dentro do período selecionado
			if (filters.size() == 0) {
				String periodo = String.format("%s: %s - %s", getString(R.string.emissao_1),
						dateRange.getStartDate().toDisplayString(), dateRange.getEndDate().toDisplayString());
				putFilter("DT_PEDIDO_INI", dateRange.getStartDate().toDateString(), periodo);
				putFilter("DT_PEDIDO_FIM", dateRange.getEndDate().toDateString(), "");
			}

			//Padrão exibir somente pedidos
			if (!tipoPedFilter) {
				// The value is a raw SQL condition and is not escaped, unlike the other values. It
				// keeps rows whose type is P or missing and whose status is not CA.
				String subQuery = "(ifnull(ped.tipo_ped, 'P') = 'P' and ifnull(ped.status_ped, '') <> 'CA')";
				putFilter("EXTRA", subQuery, "");
			}
		}
		// restartLoader discards any running load and calls onCreateLoader again, so the newest
		// filters always win.
		getLoaderManager().restartLoader(0, null, this);
	}

	public MonthNavListener monthNavListener = new MonthNavListener();

	/**
	 * Moves dateRange back for the left arrow and forward for any other sender, then relabels the
	 * month and reloads.
	 */
	public class MonthNavListener implements View.OnClickListener {
        public final HomeLstVendasSinteticoFragment fragment = HomeLstVendasSinteticoFragment.this;
		@Override
		public void onClick(View sender) {
			if (sender == monthLeftButton)
				dateRange.previous();
			else
				dateRange.next();
			monthLabel.setText(dateRange.formatLabel());
			refreshResults();
		}

		/**
		 * Hooks both arrows to this listener and shows the current period. A tap on the label is
		 * handled by SalesSyntheticClickListener.
		 */
		public void refreshMonthControls(TextView lbl, View previous, View next) {
			previous.setOnClickListener(this);
			next.setOnClickListener(this);
			lbl.setText(dateRange.formatLabel());
			lbl.setOnClickListener(new SalesSyntheticClickListener(this));
		}
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Any text change clears the query and leaves search mode, so typing alone never filters.
		// Only a submitted query does.
		query = "";
		searching = (query.length() > 0);
		refreshResults();
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		query = s;
		// Submitting an empty string also ends search mode and brings the filter buttons back into
		// effect.
		searching = (query.length() > 0);
		refreshResults();
		return false;
	}
}
