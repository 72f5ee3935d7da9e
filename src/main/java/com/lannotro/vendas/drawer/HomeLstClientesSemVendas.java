/*
 * Lists the companies of the active profile whose latest order by the logged-in user, up to the
 * period end, falls outside the chosen period, that is, customers without sales in that period.
 * Filter buttons in flowPanel each carry a column key (label) and a typed value (tag). reloadList
 * rebuilds the filters map from those buttons and starts LoadClientesTask, which queries the
 * database in the background and refills the adapter on the UI thread. The period and sort dialogs
 * update startDate/endDate or orderChoice/orderDirection before calling reloadList. The options
 * menu can also show the listed companies on a map or export them to a PDF.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.FlowLayout;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.ui.AppHelpers;
import app.ui2.ClienteSemEmpresaAdapter;
import app.ui2.DateFilterDialog;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Installment;
import app.dialogs.AlertBuilder;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.report.DateRangeListener2;
import app.report.ExportClientesTask;
import app.report.SortComparator;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class HomeLstClientesSemVendas extends AppCompatActivity {

	public static final int DEFAULT_ID = 0;
	
	public ListView listView;
	public FlowLayout flowPanel;
	public ClienteSemEmpresaAdapter adapter;
	/**
	 * Rebuilt from the filter buttons on every reloadList; keys are the column names
	 * LoadClientesTask checks (iduf, ds_cidade, bairro, endereco, cep).
	 */
	public HashMap<String, String> filters = new HashMap<>();
	public TextView noDataText;

	/**
	 * Index into the period list built in onOptionsItemSelected (0 is the last 30 days, 6 a custom
	 * range); it also preselects that entry when the dialog reopens.
	 */
	public int periodChoice = 0;
	/**
	 * orderChoice indexes the four sort captions; orderDirection 0 becomes the comparator factor 1
	 * in LoadClientesTask, and any other value becomes -1.
	 */
	public int orderChoice = 0;
	public int orderDirection = 0;
	/**
	 * The initial range runs from thirty days ago to the end of the current month, so the first
	 * load does not match any later period choice exactly.
	 */
	public AppDate startDate = AppUtils2.thirtyDaysAgo();
	public AppDate endDate = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

	/**
	 * Each run builds its own results list, so a second reload started before the first finishes
	 * does not share that list. Only onPostExecute touches the adapter.
	 */
	public class LoadClientesTask extends AsyncTask<Void, Void, Void> {
        public final HomeLstClientesSemVendas activity = HomeLstClientesSemVendas.this;

		public final ArrayList<Installment> results = new ArrayList<>();
		
		@Override
		public Void doInBackground(final Void... args) {
			
			final DatabaseHelper _DB = DatabaseHelper.getInstance(getApplicationContext());

			// Every query is limited to companies of the active profile that are not marked
			// inactive; a null ativo is turned into '' so those companies stay included.
			final ArrayList<String> whereConditions = new ArrayList<String>() {{
				add(AppHelpers.newBuilderOf(" e.idperfil = ").append(AppUtils.getActiveProfile().localId).toString());
				add(" ifnull(e.ativo, '') <> 'N' ");
			}};
			
			// Each present filter adds a substring LIKE match, so a typed "Sul" also matches "Sul
			// de Minas". All conditions are joined with "and" below.
			if (filters.containsKey("iduf"))
				whereConditions.add(String.format(" e.iduf like '%%%s%%'\n", filters.get("iduf").trim()));

			if (filters.containsKey("ds_cidade")) 
				whereConditions.add(String.format(" e.ds_cidade like '%%%s%%'\n", filters.get("ds_cidade")));
			
			if (filters.containsKey("bairro")) 
				whereConditions.add(String.format(" e.bairro like '%%%s%%'\n", filters.get("bairro").trim()));
			
			if (filters.containsKey("endereco"))
				whereConditions.add(String.format(" e.endereco like '%%%s%%'\n", filters.get("endereco").trim()));

			if (filters.containsKey("cep"))
				whereConditions.add(String.format(" e.cep like '%%%s%%'\n", filters.get("cep").trim()));
			
			final String whereClause = TextUtils.join(" and ", whereConditions);			

			final String qry0 = 
					AppHelpers.concatFive("",
							" select\n", 
							"	e.idempresa\n",
							" from\n", 
							"	empresas e\n") 
						.concat(" where ")
						.concat(whereClause);

			final SQLiteDatabase db = _DB.getReadableDatabase();
			Cursor companyCursor = db.rawQuery(qry0, null);
			if (companyCursor != null && companyCursor.moveToFirst()) {
				do {
					
					long emp_id = companyCursor.getLong(companyCursor.getColumnIndex("idempresa"));
										
					// For one company, fetch the single most recent 'P' order placed by the
					// logged-in user on or before the period end. Ties on the same day go to the
					// lowest idpedido because that column sorts ascending.
					String qry = AppHelpers.concatFive(AppHelpers.concatFive("",
							" select\n", 
							"	 ped.dt_pedido, ped.idpedido, ped.vlr_total, ped.idusuario\n", 
							" from\n", 
							"	pedidos ped \n"),
							" where tipo_ped = 'P'\n", 
							" and ped.idusuario = ?\n",
							" and ped.idempresa = ?\n",
							" and strftime('%Y-%m-%d', ped.dt_pedido) <= ?\n")
						.concat("order by strftime('%Y-%m-%d', ped.dt_pedido) desc, ped.idpedido\n")
						.concat("limit 1");							
					
					// Positional arguments must follow the order of the three ? markers: user id,
					// company id, then the end date as a date string.
					Cursor c = db.rawQuery(qry, new String[] {
							String.valueOf(AppUtils.getLoggedUserId(HomeLstClientesSemVendas.this)), 
							String.valueOf(emp_id),
							endDate.toDateString()
					});

					Installment _bill = null;
					if (c != null) {
						// A company with no matching order yields no row and is left out of the
						// list entirely, so customers who never bought from this user do not
						// appear.
						if (c.moveToFirst()) {

							AppDate dtPedido = new AppDate(c.getString(c.getColumnIndex("dt_pedido")));
														
							// Because the query already caps the date at endDate's day, this
							// mostly keeps orders placed before startDate. Example: with the
							// default 30-day window, a last order 45 days ago is kept and one 10
							// days ago is dropped.
							if (dtPedido.date.getTime() < startDate.date.getTime() 
									|| dtPedido.date.getTime() > endDate.date.getTime()) {
								_bill = new Installment();

								// The fields of Installment are reused for other data: startDate
								// gets the user id, endDate the company id, amount the order date,
								// discount the order total and dueDate the days elapsed since that
								// order.
								_bill.startDate = c.getLong(c.getColumnIndex("idusuario"));
								_bill.endDate = emp_id;
								
								long pedId = c.getLong(c.getColumnIndex("idpedido"));
								_bill.amount = new AppDate(c.getString(c.getColumnIndex("dt_pedido")));
								_bill.discount = c.getDouble(c.getColumnIndex("vlr_total"));								
								// Counts from the order date up to the current moment, not up to
								// endDate.
								_bill.dueDate = AppUtils2.daysBetween(dtPedido.date, new Date());
							}
							c.close();
						} else {
							c.close();
						}
					}

					if (_bill != null) {
						// Whatever getEmpresa returns for the company id is attached so the
						// adapter and the comparator can reach company data.
						_bill.order = _DB.getEmpresa(_bill.endDate);
						results.add(_bill);
					}
				
				} while (companyCursor.moveToNext());
			}
			if (companyCursor != null)
				companyCursor.close();
			
			// Sorting runs here on the background thread, so the adapter receives the list already
			// ordered.
			int o = orderDirection == 0 ? 1 : -1;
			Collections.sort(results, new SortComparator(this, o));
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread; the adapter contents are fully replaced, and the no-data
			// label is shown only when nothing matched.
			adapter.clear();
			adapter.addAll(results);
			noDataText.setVisibility(results.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_clientes_sem_vendas_activity);

		flowPanel = (FlowLayout) findViewById(R.id.flowPanel);
		
		// The first button added while flowPanel is empty becomes the menu for adding filters, and
		// reloadList skips it by starting at child index 1.
		MenuButtonView btn = addFilterButton();
		btn.button.setText(getString(R.string.filtrar));
		btn.inflateMenu(R.menu.popup_add_filtro_rel_clientes_sem_vendas);
		btn.listener = this.filterMenuListener;
		
		adapter = new ClienteSemEmpresaAdapter(this);
		listView = (ListView) findViewById(R.id.lvCliSemVendas);
		noDataText = (TextView) findViewById(R.id.txt_tit_no_data);
		listView.setAdapter(adapter);				

		// The first load uses the field defaults: no filters, thirty days ago to the end of the
		// month, and factor 1 for sorting.
		reloadList();
	}
	
	public MenuButtonView addFilterButton() {
		MenuButtonView btn = new MenuButtonView(this);

		// The icon depends on the current child count, so only the first button gets the filter
		// image; each later filter button gets the overflow image.
		Drawable buttonMenuImage = 
				flowPanel.getChildCount() == 0
					? getResources().getDrawable(R.drawable.img_filtro) 
					: getResources().getDrawable(R.drawable.menu_overflow);
					
		btn.setImageResurce(buttonMenuImage);
		flowPanel.addView(btn);
		return btn;
	}
	
	/**
	 * Each choice appends a new filter button whose label is the column key LoadClientesTask
	 * reads. Its menu uses id 0 to edit the value and id 99 to remove the button, and the value
	 * prompt opens at once. If it is cancelled, the button stays with an empty tag and reloadList
	 * ignores it.
	 */
	public MenuButtonView.OnMenuItemClickListener filterMenuListener = new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView btn, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_rel_bairro:
				MenuButtonView a = addFilterButton();
				a.button.setText(VMApp.getStringRes(R.string.bairro));
				a.inflateMenu(R.menu.menu_filtro);
				a.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				a.addMenuItem(0, 99, 0, getString(R.string.excluir));
				a.listener = bairroFilterListener;
				a.label = "bairro";
				
				showFilterInput(a);
				break;

			case R.id.menu_rel_cep:
				MenuButtonView b = addFilterButton();
				b.button.setText(VMApp.getStringRes(R.string.CEP));
				b.inflateMenu(R.menu.menu_filtro);
				b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				b.addMenuItem(0, 99, 0, getString(R.string.excluir));
				b.listener = cepFilterListener;
				b.label = "cep"; 
				
				showFilterInput(b);
				break;

			case R.id.menu_rel_cidade:
				MenuButtonView c = addFilterButton();
				c.button.setText(VMApp.getStringRes(R.string.cidade));
				c.inflateMenu(R.menu.menu_filtro);
				c.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				c.addMenuItem(0, 99, 0, getString(R.string.excluir));
				c.listener = cidadeFilterListener;
				c.label = "ds_cidade";
				 
				showFilterInput(c);
				break;

			case R.id.menu_rel_endereco:
				MenuButtonView d = addFilterButton();
				d.button.setText(VMApp.getStringRes(R.string.endereco));
				d.inflateMenu(R.menu.menu_filtro);
				d.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				d.addMenuItem(0, 99, 0, getString(R.string.excluir));
				d.listener = enderecoFilterListener;
				d.label = "endereco"; 
				
				showFilterInput(d);
				break;

			case R.id.menu_rel_uf:
				MenuButtonView e = addFilterButton();
				e.button.setText(VMApp.getStringRes(R.string.res_uf));
				e.inflateMenu(R.menu.menu_filtro);
				e.addMenuItem(0, 0, 0, getString(R.string.selecionar));
				e.addMenuItem(0, 99, 0, getString(R.string.excluir));
				e.listener = ufFilterListener;
				e.label = "iduf"; 
				
				showFilterInput(e);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The five per-column listeners behave the same way: 99 removes the button and reloads without
	 * its filter, and 0 reopens the value prompt for that button.
	 */
	public MenuButtonView.OnMenuItemClickListener ufFilterListener = new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView btn, MenuItem item) {
			switch (item.getItemId()) {
			case 99:
				flowPanel.removeView(btn);
				reloadList();
				break;

			case 0:
				showFilterInput(btn);
				break;
			}	
		}
	};

	public MenuButtonView.OnMenuItemClickListener cidadeFilterListener = new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView btn, MenuItem item) {
			switch (item.getItemId()) {
			case 99:
				flowPanel.removeView(btn);
				reloadList();
				break;

			case 0:
				showFilterInput(btn);
				break;
			}	
		}
	};

	public MenuButtonView.OnMenuItemClickListener bairroFilterListener = new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView btn, MenuItem item) {
			switch (item.getItemId()) {
			case 99:
				flowPanel.removeView(btn);
				reloadList();
				break;

			case 0:
				showFilterInput(btn);
				break;
			}	
		}
	};

	public MenuButtonView.OnMenuItemClickListener enderecoFilterListener = new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView btn, MenuItem item) {
			switch (item.getItemId()) {
			case 99:
				flowPanel.removeView(btn);
				reloadList();
				break;

			case 0:
				showFilterInput(btn);
				break;
			}	
		}
	};

	public MenuButtonView.OnMenuItemClickListener cepFilterListener = new MenuButtonView.OnMenuItemClickListener() {

		@Override
		public void onItemSelected(MenuButtonView btn, MenuItem item) {
			switch (item.getItemId()) {
			case 99:
				flowPanel.removeView(btn);
				reloadList();
				break;

			case 0:
				showFilterInput(btn);
				break;
			}	
		}
	};

	/**
	 * The dialog title is the button's current caption. An empty entry returns without touching
	 * the button or reloading. Otherwise the caption becomes "caption: value", the raw value is
	 * stored in tag, and the list reloads.
	 */
	public void showFilterInput(final MenuButtonView menuButton) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(menuButton.getButtonText());
		final EditText input = new EditText(this);
		dialog.setView(input);
		dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inText = input.getText().toString();
				if (inText.isEmpty())
					return;				
				String txtFilter = String.format(
						"%s: %s", menuButton.getButtonText(), inText);
				menuButton.button.setText(txtFilter);
				menuButton.tag = inText;
				reloadList();
			}
		});
		
		dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();
	}

	/**
	 * Must run on the UI thread because it reads views and starts an AsyncTask. Child 0 is the
	 * add-filter button, so the loop starts at 1. Buttons with an empty tag add no filter, and
	 * each value passes through escapeSql before it goes into the map.
	 */
	public final void reloadList() {
		filters.clear();	
		for (int i = 1; i < flowPanel.getChildCount(); i++) {
			MenuButtonView btn = (MenuButtonView) flowPanel.getChildAt(i);
			if (!btn.getTagText().equals("")) {
				String sql = app.common.CommonUtils.escapeSql(btn.getTagText());
				filters.put(btn.getLabel(), sql);
			}
		}
		filters.put("DT_PEDIDO_INI", startDate.toDateString());
		filters.put("DT_PEDIDO_FIM", endDate.toDateString());
		new LoadClientesTask().execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_clientes_sem_vendas, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		File f;
		switch (item.getItemId()) {
		// The company ids come from each Installment's endDate field, the column set to emp_id in
		// LoadClientesTask. They are passed as strings with the activity title.
		case R.id.action_ver_mapa:
			ArrayList<String> lstIds = new ArrayList<>();

			for (int k = 0; k < adapter.getCount(); k++)
				lstIds.add(String.valueOf(
						((Installment) adapter.getItem(k)).endDate));
		
			Intent i = new Intent(
					this, MapsWorksActivity.class);
	
			i.putExtra("TITULO", getTitle());
			i.putStringArrayListExtra("LISTA_IDS", lstIds);
			startActivity(i);
						
			break;
			
		case R.id.menu_sem_vendas_opcoes:
			
			String months[] = {
					VMApp.getStringRes(R.string.ultimos_30_dias), 
					VMApp.getStringRes(R.string.ate_hoje),
					VMApp.getStringRes(R.string.esta_semana),
					VMApp.getStringRes(R.string.semana_anterior_ate_hoje),
					VMApp.getStringRes(R.string.este_mes),
					VMApp.getStringRes(R.string.mes_anterior_ate_hoje),
					VMApp.getStringRes(R.string.outro_periodo),
			};
			
			// The current periodChoice preselects an entry; the choice is handled by
			// periodDialogListener.
			final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(VMApp.getStringRes(R.string.sem_vendas_no_periodo))
				.setSingleChoiceItems(months, periodChoice, periodDialogListener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
			break;

		case R.id.menu_sem_vendas_ordem:
			
			String[] itemsToSort = new String[] { 
					VMApp.getStringRes(R.string.razao_social_nome), 
					VMApp.getStringRes(R.string.uf_cidade_bairro_endereco_nro), 
					VMApp.getStringRes(R.string.valor_venda), 
					VMApp.getStringRes(R.string.dias_sem_vendas),
			};
			
			SortOrderDialog2 dlgOrder = new SortOrderDialog2(this, itemsToSort, orderChoice, orderDirection);
			dlgOrder.builder.setTitle(VMApp.getStringRes(R.string.ordenacao));
			// sortIndex and sortDirection come from SortOrderDialog2. They are stored before the
			// license check, but with a free license any index above 0 only shows the AlertBuilder
			// dialog and skips the reload.
			dlgOrder.listener = new StubClickListener() {
				
				@Override
				public void onClick(View view) {
					orderChoice = sortIndex;
					orderDirection = sortDirection;
					
					if (orderChoice > 0 && AppConfig.isFreeLicense()) {
						new AlertBuilder(HomeLstClientesSemVendas.this).dialog.show();
						return;
					}

					reloadList();
				}
			};
			dlgOrder.builder.show();
			break;

		case R.id.menu_sem_vendas_imprimir:
			// Exports exactly what the adapter shows, in its current order, to a new temporary PDF
			// in the shared directory.
			ArrayList<Installment> items = new ArrayList<>();
			for (int k = 0; k < adapter.getCount(); k++)
				items.add((Installment) adapter.getItem(k));

			try {
				f = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
				try {
					ExportClientesTask task = new ExportClientesTask(this, f, items);
					task.execute();
					System.gc();
					
				} catch (Exception e) {
					Log.d("error", e.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

		return true;
	}
	
    /**
     * periodChoice is updated before the license check. With a free license, only index 0 goes on
     * to change the dates and reload. Every other branch closes the dialog after acting.
     */
    public DialogInterface.OnClickListener periodDialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			periodChoice = which;
			
			if (which > 0 && AppConfig.isFreeLicense()) {
				new AlertBuilder(HomeLstClientesSemVendas.this).dialog.show();
				return;
			}

			switch (which) {
			case 0:
				// Options 0 to 5 end the range at the current moment, which replaces the
				// end-of-month value set when the fields were first created.
				startDate = AppUtils2.thirtyDaysAgo();
				endDate = new AppDate();				
				reloadList();
				break;				
				
			case 1:
				startDate = new AppDate();
				endDate = new AppDate();
				reloadList();
				break;
				
			case 2:
				// first day of week				
				startDate = AppUtils2.startOfWeek();
				endDate = new AppDate();
				reloadList();
				break;
				
			case 3:
				// last week until now
				startDate = AppUtils2.startOfWeek();
				// Moves the start of the current week back seven days, so the range covers the
				// whole previous week plus the current week so far.
				startDate.addDays(-7);
				endDate = new AppDate();
				reloadList();
				break;

			case 4:
				startDate = AppUtils2.firstDayOfMonth();
				endDate = new AppDate();
				reloadList();
				break;
				
			case 5:
				Calendar c = Calendar.getInstance();
				// Going to day 1 first and then back one month gives the first of the previous
				// month; on 15 March this yields 1 February, keeping the current time of day.
				c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
				c.add(Calendar.MONTH, -1);
				startDate = new AppDate();
				startDate.setMillis(c.getTimeInMillis());

				endDate = new AppDate();
				
				reloadList();
				break;
				
			case 6:
				// The custom range opens with the current dates. This branch does not reload by
				// itself; the result goes to the DateRangeListener2 built around this activity.
				DateFilterDialog dialog1 = new DateFilterDialog(HomeLstClientesSemVendas.this);
				dialog1.dialog.setTitle(VMApp.getStringRes(R.string.sem_vendas_no_periodo));
				dialog1.setDateRange(startDate.date, endDate.date);
				dialog1.dateRangeListener = new DateRangeListener2(HomeLstClientesSemVendas.this);
				dialog1.dialog.show();
				break;

			default:
				break;
			}
			dialog.dismiss();
		}
	};	

}
