/*
 * Shows the transactions of one financial category for a month-style period that the user can step
 * through, search and export. onCreate reads the period, group and category from the launching
 * extras, wires the views, then calls loadContas. loadContas runs LoadContasTask on a new thread;
 * it queries the database, attaches each transaction's account and category, then posts
 * ShowContasRunnable to the UI thread to replace the adapter contents. Month arrows and search
 * submits change periodo or query and reload the same way, and the export sheet hands the
 * adapter's current rows to a share dialog.
 */
package com.lannotro.vendas.drawer;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;



import app.ui2.CategoriaAdapter;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.CategoriaClearListener;
import app.report.CategoriaMoveClickListener;
import app.report.CategoriesExportSource;
import app.dialogs.ShareOptionsDialog;
import app.util.AnimationHelper;
import app.util.AppUtils;
import app.util.FinanceQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeLancCategoriasActivity extends AppCompatActivity implements
		SearchView.OnQueryTextListener {
	
	private ListView listView;
	public CategoriaAdapter adapter;
	private MonthClickListener monthClickListener = new MonthClickListener();
	private View mesLeftButton ;
	private View mesRightButton ;
    private TextView mesTitle ;
    public MonthPeriod periodo;
	private AccountLoader contaProvider;
	public long categoriaFinanceiraId;
	private List<Long> contaIds;
	/**
	 * Cache of accounts by id that lives across reloads, so each account is fetched with
	 * Conta.getContaPorId at most once per activity.
	 */
	private Map<Long, Conta> contasById = new LinkedHashMap<Long, Conta>();
	/**
	 * Starts empty, so the first load uses the loader's account ids rather than allIds.
	 */
	private String query = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contas_lanc_categorias_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Bundle bundle = getIntent().getExtras();
		
		String grupo = "";
		int navmode = 0;
		long timeinmillis = 0;
		
		if (bundle!=null){
			String comma = bundle.getString("COMMA_TEXT");
			contaIds = AppUtils.splitToLongList(comma);
			// Defaults to 0 when the extra is absent.
			categoriaFinanceiraId = bundle.getLong("idcatfinan", 0);
			// Group, period type and start time are read only when "navmode" is present; otherwise
			// the loader and period get "", 0 and 0.
			if (bundle.containsKey("navmode")) {
				grupo = bundle.getString("grupo", "");
				navmode = bundle.getInt("navmode", 0); 
				timeinmillis = bundle.getLong("timeinmillis", 0);
			}
		}
		
		listView = (ListView)findViewById(R.id.lvLanctos);
		mesLeftButton = findViewById(R.id.img_mes_left);
		mesTitle = (TextView) findViewById(R.id.txt_mes);
		mesRightButton = findViewById(R.id.img_mes_right);
		
		// Lets the list dispatch its scrolls to a nested-scrolling parent.
		ViewCompat.setNestedScrollingEnabled(listView, true);
		
		adapter = new CategoriaAdapter(this);
		listView.setAdapter(adapter);
		// Both objects must exist before the listeners and loadContas below, which read them.
		contaProvider = new AccountLoader(grupo);
		periodo = new MonthPeriod(timeinmillis, navmode);
		
		mesLeftButton.setOnClickListener(monthClickListener);
		mesRightButton.setOnClickListener(monthClickListener);
		mesTitle.setText(periodo.formatLabel());
		mesTitle.setOnClickListener(new CategoriaClearListener(monthClickListener));
		
		// Asks for confirmation; OK hands this activity to CategoriaMoveClickListener, and cancel
		// only closes the dialog.
		Button btnCat = (Button) findViewById(R.id.btnAjustCat);
		btnCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HomeLancCategoriasActivity.this)
				.setTitle(VMApp.getResourceString(R.string.atualizar_categorias))
				.setMessage(VMApp.getResourceString(R.string.deseja_atualizar_as_categorias_ja_lancadas_no_app))
				.setPositiveButton(android.R.string.ok, new CategoriaMoveClickListener(HomeLancCategoriasActivity.this))
				.setNegativeButton(android.R.string.cancel, null).show();
			}
		});
		
		loadContas();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.menu_receitas_despesas, menu);
	    ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this);
	    return true;
	}
	
	/**
	 * Kept so ExportClickListener can dismiss the sheet; replaced each time the export menu item
	 * is chosen.
	 */
	private BottomSheetDialogFragment exportSheet;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.action_menu_contas) {
	    	// The constructor ignores its argument.
	    	ExportClickListener listener = new ExportClickListener(null);
	    	ExportSheetDialog templatesDialog = new ExportSheetDialog();
			templatesDialog.exportListener = listener;
			exportSheet = templatesDialog;
			templatesDialog.show(getSupportFragmentManager(), exportSheet.getTag());	
	    }
		// Reports every item as handled, including ones not matched above.
		return true;
	}	
	
	public class MonthClickListener implements View.OnClickListener {
        public final HomeLancCategoriasActivity activity = HomeLancCategoriasActivity.this;
		public void reloadData() {
			// Saved under the same key names the launching extras use.
			AppUtils.putLongPref("timeinmillis", periodo.getTimeMillis());
			AppUtils.putIntPrefAppContext("navmode", periodo.periodType);
			mesTitle.setText(periodo.formatLabel());
			loadContas();
		}

		@Override
		public void onClick(View v) {
			// Any view other than the left arrow advances the period.
			if (v == mesLeftButton) {
				periodo.previous();
			} else {
				periodo.next();
			}
			reloadData();
		}
	}		
	
	public void loadContas(){        
	    new Thread(new LoadContasTask(this, this)).start();
	}
	
	/**
	 * Both owner and context are this activity, as passed by loadContas.
	 */
	public class LoadContasTask implements Runnable {
		private Activity context; 
		private HomeLancCategoriasActivity owner;
		
		LoadContasTask(HomeLancCategoriasActivity owner, Activity context){
			this.owner = owner;
			this.context = context;
		}
		
		
		@Override
		public void run() {
			try {
				List<Long> contas;
				// With a search query the lookup spans allIds instead of the loader's selection.
				if (owner.query.isEmpty()){
					contas = owner.contaProvider.getAccountIds();
				}else{
					contas = owner.contaProvider.allIds();
				}
				
				
				DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());			
				// Filters by category id, search text, a fixed type argument and the period's
				// start and end dates.
				final List<Transaction> lista = FinanceQueries.listLancamentosByCategoria(
						oh, contas, categoriaFinanceiraId, query, "D", periodo.getStartDate(), periodo.getEndDate());
				
				for (long contaId : contas){
					if (!contasById.containsKey(contaId)){
						contasById.put(contaId, Conta.getContaPorId(contaId));
					}
				}

				// Per-load cache keyed by sequence: sequences 3, 3, 7, 3, 7 cost two
				// getFinancialCategory calls, not five.
				Map<Long,BudgetCategory> categorias = new HashMap<Long,BudgetCategory>();
				for (Transaction lanc : lista){
					lanc.account = contasById.get(lanc.contaId);
					if (!categorias.containsKey(lanc.sequence)){
						categorias.put(lanc.sequence, oh.getFinancialCategory(lanc.sequence));
					}
					lanc.category = categorias.get(lanc.sequence);
				}
				
				BudgetCategory categoria = oh.getFinancialCategory(categoriaFinanceiraId);
				
				// Adapter and views may only be touched on the main thread.
				owner.runOnUiThread(new ShowContasRunnable(this, lista));
								
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		public class ShowContasRunnable implements Runnable {
			private List contas;
			private LoadContasTask task;
			
			ShowContasRunnable(LoadContasTask task, List contas){
				this.task = task;
				this.contas = contas;
			}
			
			@Override
			public void run() {
				// Clear then addAll replaces the rows rather than appending; the title fades in
				// after each load.
				task.owner.adapter.clear();
				task.owner.adapter.addAll(contas);
				task.owner.adapter.notifyDataSetInvalidated();
				AnimationHelper.fadeIn(task.context, task.owner.mesTitle);
			}
		}		
	}

	
	/**
	 * Static, so exportListener must be assigned before onCreateView builds the view. Otherwise the buttons
	 * get a null listener.
	 */
	public static class ExportSheetDialog extends BottomSheetDialogFragment {

		ExportClickListener exportListener;

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                       Bundle bundle) {
			View inflate = layoutInflater.inflate(R.layout.activity_lanc_categorias_sheet, viewGroup, false);

			// Every id listed here gets the same listener, which acts only on the Excel button.
			int[] views = new int[] {
					R.id.btn_exportar_excel
			};
			
			for (int view : views) {
				inflate.findViewById(view).setOnClickListener(exportListener);
			}
			return inflate;
		}
	}	
	
	
	public class ExportClickListener implements View.OnClickListener {
			
		ExportClickListener(Conta conta){
		}

		@Override
		public void onClick(View v) {
			
			// Dismissed before the id check, so a click on any wired button closes the sheet.
			exportSheet.dismiss();
			
			if (v.getId() == R.id.btn_exportar_excel) {
				ArrayList<Object> transactions = new ArrayList<Object>();
				// Copies what is displayed now, so the export follows the current period and
				// search.
				for (int i = 0;i < adapter.getCount();i++) {
					transactions.add(adapter.getItem(i));	
				}
					
				ShareOptionsDialog dialog = new ShareOptionsDialog(
						HomeLancCategoriasActivity.this, new CategoriesExportSource(
								periodo, contaProvider, transactions));
				dialog.options = 96;
				dialog.showOptions();  			
			}
		}
	}	
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		this.query = query;
		loadContas();
		// Returning false lets the SearchView perform its default submit action.
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does not reload; clearing the field keeps the old query in effect until the next
		// submit.
		return false;
	}
}
