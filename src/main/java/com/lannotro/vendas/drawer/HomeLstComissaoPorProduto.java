/*
 * Shows commission figures for sold order items, one list row per item, limited by user-built
 * filters, a month period and a company-name search. Each chip added to the filter panel holds one
 * filter value. reloadCommissions turns the chips into the filters map, or into the navigator's
 * month range when no chip has a value, and then starts a CommissionLoadTask. That task builds an
 * SQL query from filters and searchActive, reads one Sale per matching order item and sums the
 * sales and commission totals. It then replaces the adapter contents and the two total labels on
 * the UI thread. Month arrows, chip edits, chip removal and search all end by calling
 * reloadCommissions.
 */
package com.lannotro.vendas.drawer;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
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

import app.ui.AppHelpers;
import app.common.CommonUtils;
import app.ui2.ComissaoAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Sale;
import app.sales.db.Seller;
import app.sales.db.Customer;
import app.dialogs.CompanySearchDialog;
import app.dialogs.SellerPickerDialog;
import app.listener.ErrorListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.CommissionReportTask;
import app.report.ComissaoBindListener;
import app.report.ComissaoClickListener;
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
import java.util.Locale;

/**
 * Registered as the search view's query listener in onCreateOptionsMenu, so search text feeds
 * directly into reloadCommissions.
 */
public class HomeLstComissaoPorProduto extends AppCompatActivity implements SearchView.OnQueryTextListener
{
	/**
	 * Keyed by filter name, such as "idempresa" or "DT_PEDIDO_INI". In each entry, second is the
	 * value inserted into SQL and third is the chip text. It is cleared and rebuilt on every
	 * reload, so a removed chip's filter disappears.
	 */
	public HashMap<String, TextFields> filters = new HashMap<String, TextFields>();
	public static final int UNUSED_INDEX = 0;
	public View prevMonthButton, nextMonthButton;
	public TextView monthText;
	public FlowLayout filterPanel;
	public ComissaoAdapter adapter;
	/**
	 * Supplies the default order-date range only when no chip has a value. With any chip set,
	 * moving the month has no effect on the query.
	 */
	public MonthPeriod periodNavigator;
	public MonthClickListener monthClickListener = new MonthClickListener();
	public ListView listView;
	/**
	 * While searchActive is true, the load task ignores every chip filter and the default period
	 * and filters only by company name.
	 */
	public String searchQuery = "";
	public boolean searchActive = false;

	/**
	 * Menu item ids 0 and 99 are the ones added by filterTypeListener. 0 re-picks the value for
	 * this chip, and 99 removes the chip and reloads, which drops its filter. The listeners below
	 * follow the same pattern and differ only in the picker they open.
	 */
	public MenuButtonView.OnMenuItemClickListener companyListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					new CompanySearchDialog(HomeLstComissaoPorProduto.this, "", new ComissaoBindListener(HomeLstComissaoPorProduto.this, button)).show();
					break;
				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener orderNumberListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					editTextFilter(button);
					break;

				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};


	public MenuButtonView.OnMenuItemClickListener orderDateListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					pickDateRange(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener deliveryDateListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					pickDateRange(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener sellerListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					pickSeller(button);
					break;
				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};


	/**
	 * Handles the add-filter popup. Each case creates a chip and sets extra, the title and text
	 * prefix, and label, the filter key the load task looks for. It then opens the matching picker
	 * at once. Date chips also set caption to the key that receives the range's end date.
	 */
	public MenuButtonView.OnMenuItemClickListener filterTypeListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			MenuButtonView b = null;
			switch (menuItem.getItemId())
			{
				case R.id.menu_empresa:
					b = addFilterButton();
					b.extra = getString(R.string.empresa_1);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = companyListener;
					// "idempresa" is matched in CommissionLoadTask and inserted unquoted into
					// e.idempresa = %s.
					b.label = "idempresa";
					new CompanySearchDialog(HomeLstComissaoPorProduto.this, "", new ComissaoBindListener(HomeLstComissaoPorProduto.this, b)).show();
					break;
				case R.id.menu_dt_movimento:
					b = addFilterButton();
					b.extra = getString(R.string.emissao_1);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = orderDateListener;
					// reloadCommissions stores this chip's start date under label and its end date
					// under caption, so both keys are present whenever either is.
					b.label = "DT_PEDIDO_INI";
					b.caption = "DT_PEDIDO_FIM";
					pickDateRange(b);
					break;
				case R.id.menu_dt_entrega:
					b = addFilterButton();
					b.extra = VMApp.getResourceString(R.string.entrega);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = deliveryDateListener;
					b.label = "DT_ENTREGA_INI";
					b.caption = "DT_ENTREGA_FIM";
					pickDateRange(b);
					break;
				case R.id.menu_vendedor:
					b = addFilterButton();
					b.extra = getString(R.string.vendedor2);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = sellerListener;
					b.label = "idvendedor";
					pickSeller(b);
					break;
				case R.id.menu_numero_pedido:
					b = addFilterButton();
					b.extra = getString(R.string.nro_pedido1);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = orderNumberListener;
					// The order number is compared with = inside quotes, so it must match exactly
					// rather than as a prefix.
					b.label = "nro_pedido";
					editTextFilter(b);
					break;

				case R.id.menu_referencia:
					b = addFilterButton();
					b.extra = VMApp.getResourceString(R.string.res_referencia_do_produto);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = referenceListener;
					b.label = "referencia";
					editTextFilter(b);
					break;

				case R.id.menu_desc_produto:
					b = addFilterButton();
					b.extra = VMApp.getResourceString(R.string.desc_produto);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = productDescListener;
					// Of the prefix filters, ds_mat is the only one escaped again in the load
					// task, on top of the escaping done in reloadCommissions.
					b.label = "ds_mat";
					editTextFilter(b);
					break;

				case R.id.menu_referencia_forn:
					b = addFilterButton();
					b.extra = VMApp.getResourceString(R.string.res_referencia_forn);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, VMApp.getResourceString(R.string.cod_prod_forn2));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = supplierReferenceListener;
					b.label = "referencia_forn";
					editTextFilter(b);
					break;

				case R.id.menu_tipo:
					b = addFilterButton();
					b.extra = VMApp.getResourceString(R.string.tipo_do_produto);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = productTypeListener;
					b.label = "tipo";
					editTextFilter(b);
					break;

				case R.id.menu_categoria:
					b = addFilterButton();
					b.extra = VMApp.getResourceString(R.string.categoria_do_produto);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = categoryListener;
					b.label = "ds_cat";
					editTextFilter(b);
					break;

				case R.id.menu_classificacao:
					b = addFilterButton();
					b.extra = VMApp.getResourceString(R.string.classificacao_do_produto);
					b.inflateMenu(R.menu.menu_filtro);
					b.addMenuItem(0, 0, 0, getString(R.string.selecionar));
					b.addMenuItem(0, 99, 0, getString(R.string.excluir));
					b.listener = classificationListener;
					b.label = "ds_classif";
					editTextFilter(b);
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener referenceListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					editTextFilter(button);
					break;

				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener productDescListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					editTextFilter(button);
					break;

				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener supplierReferenceListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					editTextFilter(button);
					break;

				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener productTypeListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					editTextFilter(button);
					break;

				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener categoryListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					editTextFilter(button);
					break;

				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};

	public MenuButtonView.OnMenuItemClickListener classificationListener = new MenuButtonView.OnMenuItemClickListener()
	{
		@Override
		public void onItemSelected(final MenuButtonView button, MenuItem menuItem)
		{
			switch (menuItem.getItemId())
			{
				case 0:
					editTextFilter(button);
					break;

				case 99:
					filterPanel.removeView(button);
					reloadCommissions();
					break;
			}
		}
	};


	/**
	 * Adds a new filter button to the filter  panel Handles the addition of the appropriate icons
	 *
	 * @return The newly added filter button
	 */
	public MenuButtonView addFilterButton()
	{
		// Icon choice depends on position. The first child, the "Filter" button created in
		// onCreate, gets the filter icon and every later chip gets the overflow icon.
		MenuButtonView b = new MenuButtonView(this);
		b.setImageResurce(filterPanel.getChildCount() == 0 ? this.getResources().getDrawable(R.drawable.img_filtro) : this.getResources().getDrawable(R.drawable.menu_overflow));
		filterPanel.addView(b);
		return b;
	}

	/**
	 * Rebuilds filters from the chips and starts a new load task. It is called after every change,
	 * so repeated quick edits each start their own task.
	 */
	public final void reloadCommissions()
	{
		filters.clear();

		// Starts at index 1 to skip the add-filter button at index 0, which holds no filter value.
		for (int i = 1; i < filterPanel.getChildCount(); ++i)
		{
			MenuButtonView b = (MenuButtonView) filterPanel.getChildAt(i);
			// Chips whose tag text is empty contribute nothing. This covers a chip whose picker
			// was never completed.
			if (!b.getTagText().equals(""))
			{
				// The value is escaped with CommonUtils.escapeSql before storage. The chip text
				// goes into third for display.
				putFilter(b.getLabel(), CommonUtils.escapeSql(b.getTagText()), b.getButtonText());
				if ("DT_PEDIDO_INI".equals(b.getLabel()))
				{
					// For date chips, the detail field holds the end date and is stored under the
					// caption key, such as DT_PEDIDO_FIM.
					putFilter(b.getCaption(), b.getDetail(), "");
				}

				if ("DT_ENTREGA_INI".equals(b.getLabel()))
				{
					putFilter(b.getCaption(), b.getDetail(), "");
				}
			}
		}

		// With no active chip, the order date defaults to the navigator's start and end dates, so
		// the query is always bounded by a date range unless search is active.
		if (filters.size() == 0)
		{
			String periodFilter = String.format("%s: %s - %s",
					getString(R.string.emissao_1),
					this.periodNavigator.getStartDate().toDdMmYyyy(),
					this.periodNavigator.getEndDate().toDdMmYyyy());

			this.putFilter("DT_PEDIDO_INI", this.periodNavigator.getStartDate().toDateString(), periodFilter);
			this.putFilter("DT_PEDIDO_FIM", this.periodNavigator.getEndDate().toDateString(), "");
		}

		// An AsyncTask instance can execute only once, so each reload creates a new one.
		new CommissionLoadTask().execute();
	}

	/**
	 * Method to add a filter to {@link #filters}.
	 */
	public void putFilter(String key, String right, String value)
	{
		// Reuses an existing entry for the same key. With two seller chips, the later chip in the
		// panel overwrites the earlier one, so only the last seller id reaches the query.
		if (!filters.containsKey(key))
			filters.put(key, new TextFields());

		filters.get(key).first = key;
		filters.get(key).second = right;
		filters.get(key).third = value;
	}

	/**
	 * Opens a range dialog preset to the current calendar month, not the navigator's month. On
	 * change, the start date goes to tag, the end date to detail and the chip text to note, and
	 * the list reloads.
	 */
	public void pickDateRange(final MenuButtonView button)
	{
		AppDate firstDayOfMonth = AppUtils2.firstDayOfMonth();
		AppDate lastDayOfMonth = AppUtils2.endOfMonth(java.util.Calendar.getInstance());

		DateFilterDialog filterDialog = new DateFilterDialog(this);
		filterDialog.dialog.setTitle(button.extra);
		filterDialog.setDateRange(firstDayOfMonth.date, lastDayOfMonth.date);
		filterDialog.dateRangeListener = new DateRangeListener()
		{
			@Override
			public void onDateRangeChanged(View view, Date start, Date end)
			{
				String periodFilter = String.format("%s: %s - %s", button.extra,
						new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault()).format(start),
						new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault()).format(end));

				button.button.setText(periodFilter);

				// A null start or end leaves that value as an empty string, and any formatting
				// exception does the same.
				String startValue = "";
				if (start != null)
				{
					try
					{
						// The yyyy-MM-dd form is what SQLite's strftime accepts in the load task's
						// between clauses.
						startValue = DateFormat.format("yyyy-MM-dd", start).toString();
					} catch (Exception e)
					{
						startValue = "";
					}
				}
				button.tag = startValue;

				String endValue = "";
				if (end != null)
				{
					try
					{
						endValue = DateFormat.format("yyyy-MM-dd", end).toString();
					} catch (Exception e)
					{
						endValue = "";
					}
				}
				button.detail = endValue;
				button.note = button.getButtonText();
				reloadCommissions();
			}
		};
		filterDialog.dialog.show();
	}

	/**
	 * Prompts for free text with a dialog titled by the chip's extra. OK with empty input returns
	 * early and leaves the chip unchanged. Cancel does nothing.
	 */
	public void editTextFilter(final MenuButtonView button)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(button.extra);

		final EditText input = new EditText(this);
		builder.setView(input);

		builder.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				String value = input.getText().toString();

				if (value.isEmpty())
					return;

				String b = String.format("%s: %s", button.extra, value);
				button.button.setText(b);
				// The raw text becomes the tag. reloadCommissions escapes it before it reaches
				// filters.
				button.tag = value;
				button.note = button.getButtonText();
				reloadCommissions();
			}
		});

		builder.setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
			}
		});

		builder.show();
	}

	/**
	 * Lists only the sellers for the current customer's profileRef. The chosen Seller arrives
	 * through the listener's onError callback, and a null selection leaves the chip unchanged.
	 */
	public void pickSeller(final MenuButtonView button)
	{
		SellerPickerDialog sellerDialog = new SellerPickerDialog();
		sellerDialog.context = this;
		sellerDialog.list = Seller.listByProfile(Customer.getInstance().profileRef);
		sellerDialog.autoSelectSingle = true;
		sellerDialog.listener = new ErrorListener()
		{
			@Override
			public void onError(Object input)
			{
				Seller seller = (Seller) input;
				if (seller == null)
					return;
				String b = String.format("%s: %s", button.extra, seller.displayLabel());
				button.button.setText(b);
				// The seller id is stored as text and inserted unquoted into ped.idvendedor = %s.
				button.tag = String.valueOf(seller.id);
				button.note = button.getButtonText();
				reloadCommissions();
			}
		};
		sellerDialog.show();
	}

	/**
	 * Order matters here. filterPanel must be found before addFilterButton so the add-filter
	 * button becomes child 0. periodNavigator must exist before reloadCommissions, which reads it
	 * for the default range.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_comissao_por_produto_activity);


		prevMonthButton = findViewById(R.id.img_mes_left);
		monthText = (TextView) findViewById(R.id.txt_mes);
		nextMonthButton = findViewById(R.id.img_mes_right);
		filterPanel = (FlowLayout) findViewById(R.id.flowPanel);


		MenuButtonView b = addFilterButton();
		String filter = this.getString(R.string.filtrar);
		b.button.setText(filter);
		b.inflateMenu(R.menu.popup_add_filtro_comissao);
		b.listener = filterTypeListener;


		adapter = new ComissaoAdapter(this);
		listView = (ListView) findViewById(R.id.lvComissao);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);

		new AccountLoader("");
		periodNavigator = new MonthPeriod(2);
		prevMonthButton.setOnClickListener(this.monthClickListener);
		nextMonthButton.setOnClickListener(this.monthClickListener);
		this.monthText.setText(periodNavigator.formatLabel());
		this.monthText.setOnClickListener(new ComissaoClickListener(this.monthClickListener));
		this.reloadCommissions();

	}

	/**
	 * Any clicked view other than prevMonthButton moves the period forward. The label is refreshed
	 * before reloading.
	 */
	public class MonthClickListener implements View.OnClickListener
	{
        public final HomeLstComissaoPorProduto owner = HomeLstComissaoPorProduto.this;
		@Override
		public void onClick(View v)
		{
			if (v == HomeLstComissaoPorProduto.this.prevMonthButton)
				periodNavigator.previous();
			else
				periodNavigator.next();

			monthText.setText(periodNavigator.formatLabel());
			// The reload changes the results only while no chip is active, because only then does
			// the navigator's range become the filter.
			HomeLstComissaoPorProduto.this.reloadCommissions();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_comisao_analitico, menu);
		MenuItem item = menu.findItem(R.id.search);
		// The search hint is a client label, and submitted text is matched against the company
		// name e.nome.
		SearchView searchView = (SearchView) item.getActionView();
		searchView.setQueryHint(VMApp.getResourceString(R.string.cliente1));
		searchView.setOnQueryTextListener(this);
		return true;

	}

	/**
	 * The print action copies every row currently in the adapter into a list. It creates a temp
	 * PDF file in the shared dir and hands both to CommissionReportTask. It returns true for every
	 * item, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_imprimir_comissao:
				ArrayList<Sale> commissionListItemViewModels = new ArrayList<Sale>();
				for (int i = 0; i < adapter.getCount(); ++i)
					commissionListItemViewModels.add(adapter.getComissao(i));
				try
				{
					File f = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
					try
					{
						CommissionReportTask commissionReportTask = new CommissionReportTask(this, f, commissionListItemViewModels);
						commissionReportTask.execute(new String[]{});
						System.gc();
					} catch (Exception e)
					{
						Log.d("error", e.toString());
					}
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}
				break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Every text change resets the query to empty and turns search off, then reloads with the chip
	 * filters. Only onQueryTextSubmit applies a search.
	 */
	@Override
	public boolean onQueryTextChange(String s)
	{
		searchQuery = "";
		searchActive = searchQuery.length() > 0;
		reloadCommissions();
		return false;
	}

	/**
	 * A non-empty submission switches the load task to name-only search. An empty one returns to
	 * the chip filters.
	 */
	@Override
	public boolean onQueryTextSubmit(String _query)
	{
		searchQuery = _query;
		searchActive = _query.length() > 0;
		reloadCommissions();
		return false;
	}

	/**
	 * doInBackground reads the activity's filters and searchActive, builds rows and sums totals
	 * off the UI thread. onPostExecute publishes the results on the UI thread.
	 */
	public class CommissionLoadTask extends AsyncTask<Void, Void, Void>
	{
		public final ArrayList<Sale> commissionItems = new ArrayList<Sale>();
		public BigDecimal totalCommission = BigDecimal.ZERO;
		public BigDecimal totalSales = BigDecimal.ZERO;

		@Override
		public Void doInBackground(Void... args)
		{
			DatabaseHelper sqLiteHelper = DatabaseHelper.getInstance(HomeLstComissaoPorProduto.this.getApplicationContext());

			StringBuilder orderCursorQueryB = new StringBuilder();
			ArrayList<String> clauses = new ArrayList<String>();
			// These three clauses are always present, so the WHERE part is never empty. The only
			// "?" is bound to AppUtils.getLoggedUserId in rawQuery.
			clauses.add("ped.idusuario = ?");
			clauses.add("ifnull(ped.tipo_ped, 'P') = 'P'");
			clauses.add("ifnull(ped.status_ped, '') <> 'CA'");

			// In search mode, no date bounds and no chip filters apply, so matches span every
			// period for the logged-in user.
			if(searchActive){
				clauses.add(String.format(" e.nome like '%%%s%%'\n", CommonUtils.escapeSql(searchQuery)));
			}else {
				// strftime('%s', ...) turns both the column and the bounds into Unix seconds, so
				// dates compare as numbers. A pure yyyy-MM-dd bound becomes midnight of that day.
				if (filters.containsKey("DT_PEDIDO_INI"))
					clauses.add(String.format(" strftime('%%s', ped.dt_pedido) " +
							" between " +
							" strftime('%%s','%s') " +
							" and strftime('%%s', '%s')\n", filters.get("DT_PEDIDO_INI").second, filters.get("DT_PEDIDO_FIM").second));
				if (filters.containsKey("DT_ENTREGA_INI"))
					clauses.add(String.format(" strftime('%%s', ped.dt_entrega) " +
							" between " +
							" strftime('%%s','%s') " +
							" and strftime('%%s', '%s')\n", filters.get("DT_ENTREGA_INI").second, filters.get("DT_ENTREGA_FIM").second));

				if (filters.containsKey("idempresa"))
					clauses.add(String.format(" e.idempresa = %s\n", filters.get("idempresa").second));

				if (filters.containsKey("idvendedor"))
					clauses.add(String.format(" ped.idvendedor = %s\n", filters.get("idvendedor").second));

				if (filters.containsKey("nro_pedido"))
					clauses.add(String.format(" ped.nro_pedido = '%s'\n", filters.get("nro_pedido").second));

				// These are prefix matches, because the value is followed by %. For example, "AB"
				// matches "AB12" but not "XAB".
				if (filters.containsKey("referencia"))
					clauses.add(String.format(" prod.referencia like '%s%%'\n", filters.get("referencia").second.trim()));

				if (filters.containsKey("ds_mat"))
					clauses.add(String.format(" prod.ds_mat like '%s%%'\n", CommonUtils.escapeSql(filters.get("ds_mat").second.trim())));

				if (filters.containsKey("referencia_forn"))
					clauses.add(String.format(" prod.referencia_forn like '%s%%'\n", filters.get("referencia_forn").second.trim()));

				if (filters.containsKey("tipo"))
					clauses.add(String.format(" prod.tipo like '%s%%'\n", filters.get("tipo").second.trim()));

				if (filters.containsKey("ds_cat"))
					clauses.add(String.format(" c.ds_cat like '%s%%'\n", filters.get("ds_cat").second.trim()));

				if (filters.containsKey("ds_classif"))
					clauses.add(String.format(" s.ds_classif like '%s%%'\n", filters.get("ds_classif").second.trim()));
			}

			// Joined with " and ", so every clause must hold. The three fixed clauses mean the
			// list is never empty.
			String whereClause= TextUtils.join(" and ", clauses);

			// Only ids are selected here. Each row's details are then loaded through separate
			// helper lookups.
			orderCursorQueryB.append(" select\n")
					.append("\tite.idpeditem, ite.idmaterial, ped.idempresa, ped.idpedido\n").append(" from\n")
					.append("\tpedidos_itens ite\n");
			// Left joins keep order items whose product, order, category, classification or
			// company is missing. A filter on one of those columns then fails for such rows and
			// excludes them.
			orderCursorQueryB.append("\tleft join produtos prod on prod.idmaterial = ite.idmaterial\n")
					.append("\tleft join pedidos ped on ped.idpedido = ite.idpedido\n")
					.append("\tleft join classificacoes s on s.idclassif = prod.idclassif\n").append("\tleft join categorias c on c.idcategoria = prod.idcategoria\n");
			orderCursorQueryB.append("\tleft join empresas e on e.idempresa = ped.idempresa\n").append(" where\n");
			orderCursorQueryB.append(whereClause);
			// Rows are ordered by order date in Unix seconds, with the order id breaking ties.
			orderCursorQueryB.append(" order by strftime('%s', ped.dt_pedido), ped.idpedido\n");

			// The single array element binds the logged-in user id to the one ? placeholder.
			Cursor cursor = sqLiteHelper.getReadableDatabase().rawQuery(orderCursorQueryB.toString(), new String[]{String.valueOf(AppUtils.getLoggedUserId
					(HomeLstComissaoPorProduto.this))});

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// Fills a Sale from four lookups. order comes from the idempresa column,
						// tax from get_Pedido by order id, client from findOrderItem by item id,
						// and customer from readAltRecord on idmaterial.
						Sale itemViewModel = new Sale();

						itemViewModel.order = AppHelpers.readRecord(cursor, "idempresa", sqLiteHelper);

						itemViewModel.tax = sqLiteHelper.get_Pedido(cursor.getLong(cursor.
								getColumnIndex("idpedido")));

						itemViewModel.client = sqLiteHelper.findOrderItem(null, cursor.getLong(cursor.getColumnIndex("idpeditem")));

						itemViewModel.customer = AppHelpers.readAltRecord(cursor, "idmaterial", sqLiteHelper);

						// A missing company is replaced by an empty Company2 so displayNameSimple
						// can still be called.
						if (itemViewModel.order == null)
							itemViewModel.order = new Company2();
						itemViewModel.customerName = itemViewModel.order.displayNameSimple();


						if (itemViewModel.tax != null)
						{
							// From the order record, the row takes the order date, the company id
							// into id and the order number into status.
							itemViewModel.total.date = itemViewModel.tax.orderDate.date;
							itemViewModel.id = itemViewModel.tax.companyId;
							itemViewModel.status = itemViewModel.tax.orderNumber;
						}

						if (itemViewModel.customer != null)
						{
							itemViewModel.note = itemViewModel.customer.reference;
							itemViewModel.code = itemViewModel.customer.description;

							itemViewModel.taxValue = itemViewModel.client.commissionPercent;

							itemViewModel.dueDate = itemViewModel.customer.timestamp;
						}

						if (itemViewModel.client != null)
						{
							// The item's finalValue is treated as the sale amount and its
							// commissionValue as the commission. These two fields feed the totals
							// below.
							itemViewModel.discountValue = itemViewModel.client.finalValue;
							itemViewModel.freightValue = itemViewModel.client.commissionValue;
						}
						// Each amount is converted through doubleValue before being added. For
						// example, rows of 100.00 and 50.50 give a total sales figure of 150.5.
						this.totalSales = this.totalSales.add(BigDecimal.valueOf(itemViewModel.discountValue.doubleValue()));
						this.totalCommission = this.totalCommission.add(BigDecimal.valueOf(itemViewModel.freightValue.doubleValue()));

						commissionItems.add(itemViewModel);

					} while (cursor.moveToNext());
				}
				// The cursor is closed only after every row has been read into commissionItems.
				cursor.close();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid)
		{
			// Runs on the UI thread and replaces the previous rows rather than appending to them.
			adapter.clear();
			adapter.addAll(commissionItems);
			AppHelpers.setFormattedDecimal(totalSales, (TextView) findViewById(R.id.txt_comissoes_vlr_vendas));
			AppHelpers.setFormattedDecimal(totalCommission, (TextView) findViewById(R.id.txt_comissoes_vlr_comissoes));
			adapter.notifyDataSetInvalidated();
			super.onPostExecute(aVoid);
		}
	}
}
