/*
 * Shows the transactions of one account group for a navigable period, with a line chart above the
 * list, and lets the user step between periods and filter by description. The group, period type
 * and start time come from the launching intent. Each navigation step saves the period to
 * preferences, relabels it and reloads. Loading runs on a worker thread that builds the chart,
 * queries the transactions and attaches their accounts. It then posts the rows to the adapter on
 * the UI thread, where a generation counter lets only the latest load fill the list.
 */
package com.lannotro.vendas.drawer;

import androidx.core.view.ViewCompat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.finan.FinanView6VendasMesGrafico;
import com.lannotro.vendas.global.R;

import app.ui2.ReceitaDespesaAdapter;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.ResultadoRefreshClickListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AppUtils;
import app.util.FinanceQueries;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeResultadoActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
	
	public AccountLoader filtro;
	public String filterText = "";
	public ListView lista;
	public LineChart chart;
	public ReceitaDespesaAdapter adapter;
	public View imgMesLeft, imgMesRight;
	public TextView txtMes;
	public MonthPeriod periodo;
	public String tipo;
	public Map<Long, Conta> contas;
	/**
	 * Incremented on the UI thread by every loadData call; a finished load applies its rows only
	 * if no newer load has started in the meantime.
	 */
	private int loadGeneration;
	
	public MonthNavListener listener = new MonthNavListener();
	
	public class MonthNavListener implements View.OnClickListener {
        public final HomeResultadoActivity activity = HomeResultadoActivity.this;
        @Override
		public void onClick(View v) {
			// The left arrow steps back; any other view using this listener, here the right arrow,
			// steps forward.
			if (v == imgMesLeft) {
				periodo.previous();
			} else {
				periodo.next();
			}
			refresh();
		}
		/**
		 * Saves the current period's time and type so they persist, updates the label and reloads
		 * the data.
		 */
		public void refresh() {
			AppUtils.putLongPref("timeinmillis", periodo.getTimeMillis());
			AppUtils.putIntPrefAppContext("navmode", periodo.periodType);
			// Muda o rótulo
			txtMes.setText(periodo.formatLabel());
			loadData();
		}
	}
	
	public void loadData() {
		// For example, if a search submit starts load 3 and an arrow tap starts load 4 before load
		// 3 finishes, load 3's rows are dropped whenever they arrive. Only the list update is
		// guarded; the chart call runs for every load.
		final int geracao = ++loadGeneration;
		Thread conta = new Thread(new Runnable() {
			public void run() {
				try {
					List<Long> items = filtro.getAccountIds();
					FinanView6VendasMesGrafico.setupGrapthRecentasDespesassSemana(chart, HomeResultadoActivity.this, items, tipo);
					
					DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
					List<Long> tipoConta = filtro.getUserIds();
					final List<Transaction> lancamentos = FinanceQueries.listPendingLancamentos(db,
							tipoConta, items, tipo, filterText, periodo.getStartDate(),
							periodo.getEndDate());
					
					// Carrega as contas na memória para apresentar a conta associada ao lançamento.
					if (contas == null) {
						// Filled once from the account ids of the first load and reused after
						// that, so an account id that was absent then maps to null.
						Map<Long, Conta> mapa = new HashMap<>();
						for (long contaId : items) {
							mapa.put(contaId, Conta.getContaPorId(contaId));
						}
						contas = mapa;
					}
					for (Transaction lancto : lancamentos) {
						// Apresenta também a conta a partir do ID.
						lancto.account = contas.get(lancto.contaId);
					}
					
					runOnUiThread(new Runnable() {
                        @Override
						public void run() {
							if (geracao != loadGeneration) {
								return;
							}
							adapter.clear();
							adapter.addAll(lancamentos);
							adapter.notifyDataSetInvalidated();
						}
					});
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		conta.start();
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultado_activity);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		long datetime = 0;
		int periodo_tipo = 0;
		String grupo = "";
		
		Bundle parametros = getIntent().getExtras();
		if (parametros != null) {
			// Set only when extras exist; without extras, tipo stays null for the chart and the
			// query.
			tipo = "R";
			// Without "navmode", the group stays empty and the period is built from time 0 and
			// type 0.
			if (parametros.containsKey("navmode")) {
				grupo = parametros.getString("grupo", "");
				periodo_tipo = parametros.getInt("navmode", 0);
				datetime = parametros.getLong("timeinmillis", 0);
			}
		}
		setTitle(VMApp.getResourceString(R.string.resultado));
		lista = (ListView) findViewById(R.id.lvLanctos);
		chart = (LineChart) findViewById(R.id.chart1);
		imgMesLeft = findViewById(R.id.img_mes_left);
		txtMes = (TextView) findViewById(R.id.txt_mes);
		imgMesRight = findViewById(R.id.img_mes_right);
		
		ViewCompat.setNestedScrollingEnabled(lista, true);

		adapter = new ReceitaDespesaAdapter(this, null, null);

		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long _id) {
			}
		});

		filtro = new AccountLoader(grupo);
		periodo = new MonthPeriod(datetime, periodo_tipo);
		MonthNavListener listener = this.listener;
		View imgMesLeft = this.imgMesLeft;
		TextView txtMes = this.txtMes;
		View imgMesRight = this.imgMesRight;
		imgMesLeft.setOnClickListener(listener);
		imgMesRight.setOnClickListener(listener);
		txtMes.setText(periodo.formatLabel());
		// Label taps go to ResultadoRefreshClickListener, which is given the same navigation
		// listener.
		txtMes.setOnClickListener(new ResultadoRefreshClickListener(listener));
		
		loadData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_receitas_despesas, menu);
		
		// Associa o componente de pesquisa com a Action Bar
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        String querHint = VMApp.getResourceString(R.string.descricao);
        searchView.setQueryHint(querHint);
        searchView.setOnQueryTextListener(this);
		
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return true;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Clearing the search box drops the filter but does not reload, so the filtered rows stay
		// until the next submit or period change.
		if (newText.length() == 0) {
			filterText = "";
		}
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves the SearchView's default submit handling in place.
		filterText = query;
		loadData();
		return false;
	}

}
