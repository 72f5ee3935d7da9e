/*
 * Shows the debit entries of the categories passed in the intent for one navigable period, with a
 * chart, an item count and a total, and lets the user add, edit, move, recategorize or delete
 * them. onCreate reads the category ids, period and group from the extras, wires the list, the
 * month arrows and the menus, then calls reloadItems. reloadItems runs LoadLancamentosTask on a
 * new thread, and that task posts the chart setup and UpdateViewsTask back to the UI thread. The
 * task reads the public fields periodo, categoryIds, categoryId and searchQuery, so every change
 * to them here is followed by reloadItems. Two bottom sheets send their taps to inner listeners,
 * and the edits made directly in this class clear the AccountLoader cache and reload the list.
 */
package com.lannotro.vendas.drawer;

import app.report.SubCategoriesRefreshClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.dialogs.ContaLancamentoDialog;
import app.dialogs.ShareOptionsDialog;
import app.dialogs.CategoryPickerDialog;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.common.CommonUtils;
import app.report.CategoryExportSource;
import app.report.MoveLancamentosDialogListener;
import app.report.RefreshOnSaveCallback;
import app.report.SubCategoriasClickListener;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.ui2.CategoriaAdapter;
import app.util.AppUtils;


import java.util.ArrayList;
import java.util.List;

public class HomeLancSubCategoriasActivity extends AppCompatActivity implements
		SearchView.OnQueryTextListener {
	
    public static final int DEFAULT_POSITION = 0;
    
	public LineChart chart;
	public CategoriaAdapter adapter;
	public ListView listView;
	
	public AccountLoader contasManager;
	public MonthPeriod periodo;
	/**
	 * Split from the "COMMA_TEXT" extra into longs. It drives both the entry query and the account
	 * lookup in LoadLancamentosTask, and it is the account list offered when a new entry is
	 * created.
	 */
	public List<Long> categoryIds;
	/**
	 * Read from "idcatfinan" with a default of 0. It is passed to the entry query and becomes the
	 * category (sequence) of new entries.
	 */
	public long categoryId;

    public View leftArrow;
    public TextView monthText;
    public View rightArrow;
    /**
     * A single instance serves both arrows, and it tells them apart by comparing the clicked view
     * with leftArrow.
     */
    public PeriodoNavListener periodoListener = new PeriodoNavListener();
	
	/**
	 * Builds a blank debit entry and opens the entry dialog on it. Saving clears the AccountLoader
	 * cache before reloading, so the reloaded list and totals are not built from cached account
	 * data.
	 */
	public void showNewLancamentoDialog() {
		Transaction lancamento = new Transaction();
		lancamento.tipo = "D";
		lancamento.codigoTipo = "AV";
		
		ContaLancamentoDialog dialog = new ContaLancamentoDialog
	            (this, lancamento, new DreamCallback() {
	                @Override
	                public void onSaved(Transaction o) {
						AccountLoader.clearCache();
	                    reloadItems();
	                }
		});
		// The dialog takes the account ids as one joined string, so the list parsed in onCreate is
		// turned back into text here.
		dialog.loadContas(AppUtils.joinIds(categoryIds));
		// sequence is the field this class compares with category record ids, so setting it
		// preselects the screen's category for the new entry.
		dialog.lancamento.sequence = categoryId;
		dialog.show();
	}
	
	public BottomSheetDialogFragment categoriasSheet;
	public BottomSheetDialogFragment itemSheet;
	/**
	 * Set when a search is submitted and reset to empty when the search view closes.
	 * LoadLancamentosTask reads it as the text filter.
	 */
	public String searchQuery = "";
	
	/**
	 * Returns at once. Nothing here cancels or waits for an earlier load, and the results reach
	 * the views later through runOnUiThread.
	 */
	public void reloadItems() {
		new Thread(new LoadLancamentosTask(this, this)).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.contas_lanc_subcategorias_activity);
		
		Bundle extras = getIntent().getExtras();
		
		// These defaults (mode 0, time 0, empty group) are what MonthPeriod and AccountLoader
		// receive when the extras are missing or carry no "navmode" key.
		int navigationMode = 0;
		long timeInMillis = 0;
		String grupo = "";
		if (extras != null) {
			categoryIds = AppUtils.splitToLongList(extras.getString("COMMA_TEXT"));
            categoryId = extras.getLong("idcatfinan", 0);
			setTitle(getString(R.string.categoria) + " " + extras.getString("ds_cat", ""));
			// Group, mode and time are only read when "navmode" is present. Title and category ids
			// are read whenever there are extras.
			if (extras.containsKey("navmode")) {
				grupo = extras.getString("grupo", "");
				navigationMode = extras.getInt("navmode", 0);
				timeInMillis = extras.getLong("timeinmillis", 0);
			}
		}
		
		listView = findViewById(R.id.lvLanctos);
		chart = findViewById(R.id.chart1);
        leftArrow = findViewById(R.id.img_mes_left);
        monthText = findViewById(R.id.txt_mes);
        rightArrow = findViewById(R.id.img_mes_right);
		
		adapter = new CategoriaAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				final Transaction item = (Transaction) av.getItemAtPosition(position);
				if (item == null) return;
				// A new sheet is built for each tap, with a listener bound to the tapped entry.
				// itemSheet is kept so that listener can dismiss the sheet.
				ItemActionListener listener = new ItemActionListener(item);
				ItemActionSheet sheet = new ItemActionSheet();
				sheet.listener = listener;
				itemSheet = sheet;
				sheet.show(getSupportFragmentManager(), itemSheet.getTag());
			}
		});

		// Both objects must exist before the arrows are wired and before the first reloadItems,
		// because the listener and the load task read them.
		contasManager = new AccountLoader(grupo);
		periodo = new MonthPeriod(timeInMillis, navigationMode);

		leftArrow.setOnClickListener(periodoListener);
		rightArrow.setOnClickListener(periodoListener);
		// The label comes from the period, so it reflects the time and mode read from the extras
		// before any navigation.
		monthText.setText(periodo.formatLabel());
		monthText.setOnClickListener(new SubCategoriesRefreshClickListener(periodoListener));
		
		FloatingActionMenu floatMenu = findViewById(R.id.mnuFab);
		// The floating menu is hidden whenever it is found, but its add-expense button is still
		// given a click listener.
		if (floatMenu != null) {
			floatMenu.setVisibility(View.GONE);
			findViewById(R.id.fab_incluir_despesa).setOnClickListener(
                    new SubCategoriasClickListener(this, floatMenu)
            );
		}
		
		// The first load runs last, after every field the background task reads has been set.
		reloadItems();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lanc_categorias, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setQueryHint(VMApp.getResString(R.string.descricao));
		searchView.setOnQueryTextListener(this);
		// Closing the search clears the filter and reloads the full list. Returning false keeps
		// the SearchView's default close behaviour.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				searchQuery = "";
				HomeLancSubCategoriasActivity.this.reloadItems();
				return false;
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.action_add:
			showNewLancamentoDialog();
			break;
		// A fresh sheet is created for each menu tap, and categoriasSheet is kept so
		// CategoriasSheetListener can dismiss it.
		case R.id.action_menu_contas: {
			CategoriasActionSheet sheet = new CategoriasActionSheet();
			sheet.listener = new CategoriasSheetListener(null);
			categoriasSheet = sheet;
			sheet.show(getSupportFragmentManager(), categoriasSheet.getTag());
		}
			break;
			case R.id.action_menu_recategorizar: {
                final Activity activity = HomeLancSubCategoriasActivity.this;
				new AlertDialog.Builder(HomeLancSubCategoriasActivity.this)
						.setTitle(getString(R.string.recategorizar))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final DatabaseHelper dbLocal = DatabaseHelper.getInstance(activity);
								// selectOther is asked once for the credit default (true) and once
								// for the debit default (false). Both are needed to filter the
								// suggestions below, so the loop stops with a message if either is
								// missing.
								final BudgetCategory catCredito = BudgetCategory.selectOther(dbLocal, true);
								final BudgetCategory catDebito = BudgetCategory.selectOther(dbLocal, false);
								if (catCredito == null || catDebito == null) {
									AppUtils.showMessage(activity, "Categoria de receita ou despesa padrao nao definida.");
									return;
								}
								// Every listed item gets the category suggested for its document,
								// unless it already has it or it is a default one
								for (int i=0; i<adapter.getCount(); i++) {
									Transaction item = adapter.getItem(i);
									if (item == null) continue;
									// The suggestion comes from the entry's document text and
									// whether it is a credit.
									BudgetCategory foundCat = CommonUtils.findSimilarTransaction(item.documento, item.isCredit());
									long newCategory = foundCat.recordId;
									if (item.sequence != newCategory) {
										// Suggestions that equal either default category are
										// ignored. For example, an entry in category 5 with a
										// suggestion of 8 moves to 8 if 8 is neither default. A
										// suggestion equal to catDebito.recordId leaves the entry
										// unchanged.
										if (newCategory != catCredito.recordId && newCategory != catDebito.recordId) {
											// The in-memory entry is updated alongside the
											// database row, so the current list already shows the
											// new category before the reload finishes.
											item.sequence = newCategory;
											dbLocal.setLancCatFinanceira(item.localId, newCategory);
										}
									}
								}
								adapter.notifyDataSetInvalidated();
								reloadItems();
								AccountLoader.clearCache();
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
			break;
		default:
			break;
		}		
		// true is returned for every item, including ids not handled by the switch.
		return true;
	}

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        reloadItems();
        // Only a submit runs a search. false lets the SearchView carry on with its default submit
        // handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
		// Typing alone does not filter; the list changes only on submit or close.
		return false;
	}
			
	public class PeriodoNavListener implements View.OnClickListener {
        public final HomeLancSubCategoriasActivity owner = HomeLancSubCategoriasActivity.this;

		@Override
		public void onClick(View v) {
			// Any view other than leftArrow moves the period forward, so this listener assumes it
			// is attached only to the two arrows.
			if (v == leftArrow) {
				periodo.previous();
			} else {
				periodo.next(); 
			}
			refreshPeriodo();
		}
		
		/**
		 * Saves the new time and mode to preferences (the time through putLongPref, the mode
		 * through putIntPrefAppContext), then updates the label and reloads.
		 */
		public void refreshPeriodo() {
			AppUtils.putLongPref("timeinmillis", periodo.getTimeMillis());
			AppUtils.putIntPrefAppContext("navmode",  periodo.periodType);
			monthText.setText(periodo.formatLabel());
			reloadItems();
		}
	}
	
	public class CategoriasSheetListener implements View.OnClickListener {

        /**
         * The Conta argument is ignored; the listener works only on the activity's current state.
         */
        public CategoriasSheetListener(@SuppressWarnings("unused") Conta conta) {}

		@Override
		public void onClick(View v) {
			// The sheet is dismissed before any action, whichever button was tapped.
			categoriasSheet.dismiss();
			
			switch (v.getId()) {
			case R.id.btn_exportar_excel:
				// The export copies whatever the adapter holds, which is the list as currently
				// filtered by period and search.
				ArrayList<Transaction> lancamentos = new ArrayList<>();
				for (int i=0; i<adapter.getCount(); i++) {
					lancamentos.add(adapter.getItem(i));
				}				
				ShareOptionsDialog exportDialog = new ShareOptionsDialog(HomeLancSubCategoriasActivity.this, new CategoryExportSource(
                        periodo, contasManager, lancamentos));
				exportDialog.options = 96;
				exportDialog.showOptions();

				break;
			case R.id.btn_lancar_despesa:
				showNewLancamentoDialog();
				break;
			default:
				break;
			}			
		}
	}
	
	/**
	 * The listener is set by the caller after construction and attached to each button when the
	 * view is created.
	 */
	public static class CategoriasActionSheet extends BottomSheetDialogFragment {
		
		public CategoriasSheetListener listener;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int[] buttonIds = new int[]{
				R.id.btn_lancar_despesa,
				R.id.btn_exportar_excel};
			
			View view = inflater.inflate(R.layout.activity_lanc_categorias_sheet, container, false);
			
			for (int buttonId : buttonIds) {
				view.findViewById(buttonId).setOnClickListener(this.listener);
			}
			
			return view;
		}
	}

	/************************************************
	 **********                           ***********
	 **********  Painel de Alteração >>    ***********
	 **********                           ***********
	 ************************************************/
	
	public static class ItemActionSheet extends BottomSheetDialogFragment {
		/**
		 * Assigned by onItemClick before the sheet is shown. Every button in the sheet shares it.
		 */
		public ItemActionListener listener;
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int[] buttonIds = new int[]{
					R.id.btn_alterar_lanc,
					R.id.btn_alterar_cat,
					R.id.btn_alterar_cat_em_lote,
					R.id.btn_lanc_excluir};

			View view = inflater.inflate(R.layout.activity_subcategoria_navegacao_sheet, container, false);

			for (int buttonId : buttonIds) {
				view.findViewById(buttonId).setOnClickListener(this.listener);
			}

			return view;
		}
	}	
	
	/**
	 * Performs the entry actions from ItemActionSheet on the single entry captured at tap time.
	 */
	public class ItemActionListener implements View.OnClickListener {
        public final HomeLancSubCategoriasActivity activity = HomeLancSubCategoriasActivity.this;

		public Transaction item;

        public ItemActionListener(Transaction transaction) {
			this.item = transaction;
		}

		/**
		 * The picker is opened on "D" for debit entries and "R" for all others. A null result is
		 * dropped, so the callback only ever receives a BudgetCategory.
		 */
		public void pickCategory(final Transaction transaction, final ErrorListener callback) {
			final Activity activity = HomeLancSubCategoriasActivity.this;
			CategoryPickerDialog dialog = new CategoryPickerDialog(activity, "", new ErrorListener() {
				@Override
				public void onError(Object o) {
					if (o == null) return;
					BudgetCategory category = (BudgetCategory) o;
					callback.onError(category);
				}
			});
			String type;
			if (transaction.isDebit()) {
				type = "D";
			} else {
				type = "R";
			}
			dialog.selectType(type);
			dialog.show();
		}

		@Override
		public void onClick(final View v) {
			final Activity activity = HomeLancSubCategoriasActivity.this;
			
			// The sheet is dismissed before the action runs, and the captured entry is checked for
			// null afterwards.
			itemSheet.dismiss();
			final Transaction item = this.item;
			if (item == null) return;
			
			switch (v.getId()) {
				case R.id.btn_alterar_cat:
					// Changing one entry's category takes two steps, picking a category and then
					// confirming. The row is written only on OK, then the list is invalidated,
					// reloaded and the cache cleared.
					pickCategory(item, new ErrorListener() {
						@Override
						public void onError(final Object o) {
                            final BudgetCategory category = (BudgetCategory) o;

							new AlertDialog.Builder(activity)
									.setTitle(activity.getString(R.string.mover_para))
									.setMessage(
                                            activity.getString(R.string.confirma_mover_o_lancamento_para_a_nova_categoria)
                                    )
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DatabaseHelper.getInstance(activity)
                                                    .setLancCatFinanceira(item.localId, category.recordId);
                                            adapter.notifyDataSetInvalidated();
                                            reloadItems();
											AccountLoader.clearCache();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
						}
					});
					break;
				case R.id.btn_alterar_cat_em_lote:
					// A batch move passes the entry's local id, its current category (sequence)
					// and the picked category's id on to moverEmLote.
					pickCategory(item, new ErrorListener() {
						@Override
						public void onError(Object o) {
							BudgetCategory category = (BudgetCategory) o;
							moverEmLote(activity, item.localId, item.sequence, category.recordId);
						}
					});
					break;
				case R.id.btn_lanc_excluir:
					// Deletion is delegated to HomeReceitasDespesasActivity. Its callback clears
					// the cache and reloads whatever object it receives.
					HomeReceitasDespesasActivity.excluirLancamento(activity, item, new ErrorListener() {
						@Override
						public void onError(Object o) {
							AccountLoader.clearCache();
							reloadItems();
						}
					});
					break;
				case R.id.btn_alterar_lanc: {
					// Editing opens the entry dialog with its account selector visible and filled
					// from contasManager. Saving is handled by RefreshOnSaveCallback.
					ContaLancamentoDialog dialog = new ContaLancamentoDialog
                            (activity, item, new RefreshOnSaveCallback(this));
					List<Conta> contas = contasManager.getContas();
					dialog.usingContaList = true;
					dialog.contaSelectView.setVisibility(View.VISIBLE);
					dialog.contas = contas;
					dialog.show();
				}
					break;
			}
		}

		// Asks whether only this entry or all entries of its category move to the new one
		private void moverEmLote(final Activity activity, final long localId, final long sequence, final long recordId) {
			// Option 0 moves only this entry and option 1 moves all of them, with none preselected
			// (-1). Note that MoveLancamentosDialogListener takes localId, recordId and sequence
			// in a different order from this method's parameters.
			new AlertDialog.Builder(activity)
					.setTitle(VMApp.getResString(R.string.mover_para))
					.setSingleChoiceItems(
							new String[]{
									activity.getString(R.string.somente_este),
									activity.getString(R.string.todos)
							}, -1, new MoveLancamentosDialogListener
                                    (ItemActionListener.this, activity, localId, recordId, sequence)
					)
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}
	
}
