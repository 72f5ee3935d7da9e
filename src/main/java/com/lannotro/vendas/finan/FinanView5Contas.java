/*
 * Shows the accounts of the currently selected group as a list, with buttons to add an account,
 * reorder the list and collapse the panel. Tapping a row opens a screen that depends on the
 * account kind and passes along the account, group and current period. refresh() recomputes
 * balances on a worker thread and then replaces the adapter contents on the UI thread. Both the
 * add and reorder flows reload the shared account loader before calling refresh(), because
 * refresh() reads its account list from that loader.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.listener.SaveCallback;
import app.listener.SortCallback;
import app.listener.ErrorListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.sales.ui.ContaAdapter;
import app.util.FinanceQueries;
import app.dialogs.SortOrderDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView5Contas extends FinanViewBase {
	public ListView contasListView;
	public ContaAdapter adapter;

	public View addContaButton;
	public View sortContasButton;
	public View showHideButton;

	public View.OnClickListener toggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleVisibility();
		}
	};
	public View.OnClickListener addContaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Conta conta = new Conta();

			conta.tipoConta = "";
			// Tags the new account with the group that is currently selected in the loader.
			conta.motivacao = appSettings.dataHost.getAccountLoader().grupo;

			// The ErrorListener's onError is the completion hook here: the loader is reloaded
			// first so that group.getContas() in refresh() includes the new account.
			HomeContasLancActivity2.showContaDialog((Activity) getContext(), getContext().getString(R.string.conta3), conta, new ErrorListener() {
				@Override
				public void onError(Object result) {
					appSettings.dataHost.getAccountLoader().reload();
					refresh();
				}
			});
		}
	};
	public View.OnClickListener sortContasClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// With an empty list, the user gets a toast and no dialog opens.
			if (adapter.getCount() == 0) {
				Toast.makeText(getContext(), VMApp.getResString(R.string.nao_existem_itens_para_ordenar), Toast.LENGTH_LONG).show();
				return;
			}
			// Snapshot of the adapter rows handed to the dialog; onSort reads the same list back,
			// so its order at that point is the order that gets saved.
			ArrayList<Conta> items = new ArrayList<>();

			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getItem(i));
			}
			new SortOrderDialog((Activity) getContext(), items, new SortCallback() {
				@Override
				public void onSort() {
					DatabaseHelper databaseHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

					for (int i = 0; i < adapter.getCount(); i++) {
						Conta sonho = items.get(i);
						// Order numbers are 1-based list positions, so the third row gets ordem 3;
						// each account is saved separately.
						sonho.ordem = i + 1;
						databaseHelper.saveConta(sonho);
					}

					// Reload before refresh so the list is rebuilt from the saved order.
					appSettings.dataHost.getAccountLoader().reload();
					refresh();
				}
			}).builder.show();
		}
	};

	public FinanView5Contas(Context context) {
		// Only calls super; layout inflation and listener wiring happen in the attribute
		// constructor below.
		super(context);
	}

	public FinanView5Contas(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewId = 5;
		title = context.getString(R.string.contas);
		iconRes = R.drawable.painel_contas;
		order = 60;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_5_contas, this, true);

		adapter = new ContaAdapter(context, new SaveCallback() {
			@Override
			public void onSaved() {
			}
		});

		addContaButton = findViewById(R.id.btnAddConta);
		sortContasButton = findViewById(R.id.btnOrdenarContas);
		showHideButton = findViewById(R.id.btnShowHide);

		addContaButton.setOnClickListener(addContaClickListener);
		sortContasButton.setOnClickListener(sortContasClickListener);
		showHideButton.setOnClickListener(toggleClickListener);

		contasListView = (ListView) findViewById(R.id.lvContas);
		contasListView.setAdapter(adapter);
		// The target screen is chosen by account kind: bank accounts, objective accounts, and
		// everything else go to three different activities.
		contasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conta conta = adapter.getItem(position);
				// A null row opens nothing.
				if (conta == null) {
					return;
				}
				Intent it = null;
				if (conta.isBanco()) {
					it = new Intent(getContext().getApplicationContext(), HomeContasLancActivity2.class);
				} else if (conta.isObjetivo()) {
					it = new Intent(getContext().getApplicationContext(), HomeSonhosLancActivity.class);
				} else {
					it = new Intent(getContext().getApplicationContext(), HomeCartoesDespesasActivity.class);
				}

				// The same account id, group, period type and period time are sent, so the opened
				// screen works on the same selection; it starts with request code 99.
				it.putExtra(Conta.COL_ID_CONTA, conta.id);
				it.putExtra("grupo", dataSource.getAccountLoader().grupo);
				it.putExtra("navmode", viewModel.getPeriod().periodType);
				it.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
				((Activity) getContext()).startActivityForResult(it, 99);
			}
		});
	}

	@Override
	public void refresh() {
		super.refresh();

		final Activity activity = (Activity) getContext();
		// The balance queries run off the UI thread; the adapter is touched only inside
		// runOnUiThread below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DatabaseHelper dbh = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
				final AccountLoader group = appSettings.dataHost.getAccountLoader();
				final MonthPeriod period = appSettings.periodHolder.getPeriod();
				// A new list holding the loader's accounts, so the adapter gets its own list; the
				// Conta objects themselves are shared and updated in place below.
				final List<Conta> accounts = new ArrayList<>(group.getContas());

				for (Conta conta : accounts) {
					if (conta.isBanco()) {
						// For bank accounts, vlrLimite holds the balance up to the period and
						// vlrSaldo adds the period's own balance. Going through BigDecimal avoids
						// binary rounding: 0.1 plus 0.2 gives 0.3 rather than 0.30000000000000004.
						conta.vlrLimite = FinanceQueries.getBalanceUpToDate(dbh, conta.id, period);
						double balance = FinanceQueries.getContaBalanceById(dbh, conta.id, period);
						conta.vlrSaldo = BigDecimal.valueOf(conta.vlrLimite).add(BigDecimal.valueOf(balance)).doubleValue();
						conta.vlrInicial = FinanceQueries.getTitulosSaldoByConta(dbh, group, conta.id, period);
					}
					// Card accounts get only the period balance; accounts that are neither banks
					// nor cards keep their loaded values.
					if (conta.isCartao()) {
						conta.vlrSaldo = FinanceQueries.getContaBalanceById(dbh, conta.id, period);
					}
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.clear();
						adapter.addAll(accounts);
						adapter.notifyDataSetChanged();
					}
				});

			}
		}).start();

	}

	@Override
	public void update(Observable o, Object arg) {
		// Refreshes only while visible and only for notifications that carry no argument.
		if (!isVisible()) {
			return;
		}
		if (arg != null) {
			return;
		}
		refresh();
	}

	
}
