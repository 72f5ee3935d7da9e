/*
 * Shows the items of one price table, chosen by the "idtabpreco" extra, and lets the user edit
 * them. The adapter lists the items, and the search box filters them after a 600 ms pause in
 * typing. Tapping a row offers to change that item's price or to remove it. The menu offers a
 * percentage price update, printing, a toggle for showing the difference from the registered
 * price, and importing items from another table of the current customer. Every price change,
 * removal and percentage update must first pass the same two permission checks. The inner
 * AsyncTasks run the bulk price save and the item copy off the UI thread, then refresh the list.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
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

import app.common.CommonUtils;
import app.ui2.TabPrecoItemAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.sales.db.Customer;
import app.dialogs.SingleChoiceDialog;
import app.report.DismissUpdateListener;
import app.report.PriceChangeListener;
import app.report.PriceUpdateClickListener;
import app.report.ProductOptionClickListener;
import app.report.RemoveItemListener;
import app.util.AppUtils;
import app.util.FileConstants;

import java.util.List;

/**
 * The activity is the SearchView's query listener; onCreateOptionsMenu registers it.
 */
public class HomeAtualizacaoPrecosActivity extends AppCompatActivity implements  SearchView.OnQueryTextListener {

	// view
	public ListView listView;
	/**
	 * Starts hidden and is shown only through setOptionsVisible.
	 */
	public View optionsPanel;

	// controllers
	public TabPrecoItemAdapter adapter;
	public PriceTable priceTable;
	/**
	 * Holds the pending search delay so the next keystroke can cancel it before it fires.
	 */
	public CountDownTimer filterTimer;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_atualizacao_precos_activity);


		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("idtabpreco")) {
			// The key is checked first; the 0 default is used only if the stored value is not a
			// long.
			long idTabPreco = bundle.getLong("idtabpreco", 0);
			priceTable = DatabaseHelper
					.getInstance(this)
					.getTabPreco(idTabPreco);
		}
		// Without a table for the given id, none of the views or the adapter below are set up, and
		// all of them depend on priceTable.id, so the screen closes.
		if (priceTable == null) {
			finish();
			return;
		}

		
		adapter = new TabPrecoItemAdapter(this, priceTable.id);
		
		optionsPanel = findViewById(R.id.rlpnlOpcoes);
		optionsPanel.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.lvTabPrecoItens);
		// Single choice mode keeps the tapped row marked while its options dialog is open.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p, View v, final int position, long id) {
				v.setSelected(true);
				final PriceTableItem selectedItem = adapter.getPrecoItem(position);
				// No choice is preselected (-1); index 0 is change and any other index is delete.
				new AlertDialog.Builder(HomeAtualizacaoPrecosActivity.this)
						.setTitle(R.string.opcoes)
						.setSingleChoiceItems(
								new String[] { getString(R.string.alterar),
										getString(R.string.excluir) }, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int item) {
										if (item == 0) {
											alterar(selectedItem);
										} else {
											excluir(p, position);
										}
										// The dialog closes after either choice, since each action
										// opens its own alert or dialog.
										dialog.dismiss();
									}
								}).setNegativeButton(android.R.string.cancel, null).show();
			}


			// Both checks run in order, each with its own blocked message. Then a dialog opens,
			// filled with the current unit price, and PriceUpdateClickListener reads the edited
			// EditText when OK is pressed.
			private void alterar(PriceTableItem selectedItem) {
				if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
					AppUtils.showAlert(
							HomeAtualizacaoPrecosActivity.this,
							getString(R.string.acesso_bloqueado_titulo),
							getString(R.string.acesso_bloqueado));
					return;
				}
				if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
					AppUtils.showAlert(
							HomeAtualizacaoPrecosActivity.this,
							getString(R.string.acesso_bloqueado_titulo),
							getString(R.string.acesso_bloqueado_site));
					return;
				}

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeAtualizacaoPrecosActivity.this);
				
				// inflate custom activity_dialog_input_box.xml layout
				View view = getLayoutInflater().inflate(R.layout.activity_dialog_input_box, null);				
				alertDialog.setView(view);
				
				alertDialog.setTitle(getString(R.string.novo_vlr_unitario));
				TextView txtLabel = (TextView) view.findViewById(R.id.txt_dialog_label_input_box);
				txtLabel.setText(getString(R.string.novo_valor));
				
				EditText txtValor = (EditText) view.findViewById(R.id.txt_dlg_input);
				txtValor.setText(String.valueOf(selectedItem.unitPrice));
				
				// The EditText is passed to the listener itself, so the typed text is read only
				// when OK is pressed.
				alertDialog.setPositiveButton(android.R.string.ok, new PriceUpdateClickListener(HomeAtualizacaoPrecosActivity.this, selectedItem, txtValor));
				alertDialog.setNegativeButton(android.R.string.cancel, null);
				
				alertDialog.show();
			}
			// This path uses the same two checks as alterar, but reads the item through the
			// AdapterView. RemoveItemListener also receives the adapter, so the list can change
			// after the removal is confirmed.
			private void excluir(AdapterView<?> p, int position) {
				if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
					AppUtils.showAlert(
							HomeAtualizacaoPrecosActivity.this,
							getString(R.string.acesso_bloqueado_titulo),
							getString(R.string.acesso_bloqueado));
					return;
				}
				if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
					AppUtils.showAlert(
							HomeAtualizacaoPrecosActivity.this,
							getString(R.string.acesso_bloqueado_titulo),
							getString(R.string.acesso_bloqueado_site));
					return;
				}
				PriceTableItem tabPrecoItem = (PriceTableItem) p
						.getItemAtPosition(position);

				new AlertDialog.Builder(HomeAtualizacaoPrecosActivity.this)
						.setTitle(VMApp.getResString(R.string.excluir_produto))
						.setMessage(
								getString(R.string.deseja_apagar_o_produto_desta_tabela_preco))
						.setPositiveButton(
								getString(android.R.string.ok),
								new RemoveItemListener(HomeAtualizacaoPrecosActivity.this,
										tabPrecoItem, adapter))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		});
		// An empty query runs the filter once, so the list is filled before anything is typed.
		onQueryTextSubmit("");
	}

	/**
	 * View used internally:
	 * <ul>
	 * <li>{@link R.id#rlpnlOpcoes}</li>
	 * </ul>
	 * 
	 * @param state true to show the options panel and enable price-change mode
	 */
	public void setOptionsVisible(boolean state){
		// The adapter reads modoMudaPreco when it draws rows, so the rows are invalidated for the
		// new mode to show.
		adapter.modoMudaPreco = state;
		adapter.notifyDataSetInvalidated();
		optionsPanel.setVisibility(state ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetInvalidated();
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
	    MenuInflater inflater = getMenuInflater();
	    // The search action view inside this menu gets its hint and listener below.
	    inflater.inflate(R.menu.menu_atualizacao_recos, menu);
	    
	    MenuItem searchMenuItem = menu.findItem(R.id.search);
	    SearchView searchView = (SearchView) searchMenuItem.getActionView();
	    searchView.setQueryHint(VMApp.getResString(R.string.produto_ou_codigo));
	    searchView.setOnQueryTextListener(this);
	    return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int selectedId = item.getItemId();
		
        if (selectedId == R.id.action_tab_item_atualizar_precos) {
			if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
				AppUtils.showAlert(
						HomeAtualizacaoPrecosActivity.this,
						getString(R.string.acesso_bloqueado_titulo),
						getString(R.string.acesso_bloqueado));
				// Returning true marks the item as handled even when access is blocked.
				return true;
			}
			if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
				AppUtils.showAlert(
						HomeAtualizacaoPrecosActivity.this,
						getString(R.string.acesso_bloqueado_titulo),
						getString(R.string.acesso_bloqueado_site));
				return true;
			}

        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			
			// inflate custom activity_dialog_input_box.xml layout
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.activity_dialog_input_box, null);				
			alertDialog.setView(view);
				
			// set content, dialog title, buttons
			alertDialog.setTitle(getString(R.string.informe_o_percentual));
			TextView txtLabel = (TextView) view.findViewById(R.id.txt_dialog_label_input_box);
			txtLabel.setText(getString(R.string.percentual));
			final EditText txtValor = (EditText) view.findViewById(R.id.txt_dlg_input);			
			
			// PriceChangeListener reads the percentage from txtValor only when OK is pressed;
			// cancel goes to DismissUpdateListener.
			alertDialog.setPositiveButton(android.R.string.ok, new PriceChangeListener(this, txtValor));
			alertDialog.setNegativeButton(android.R.string.cancel, new DismissUpdateListener(this));
	        alertDialog.show();
		}
        else if (selectedId == R.id.action_tab_item_imprimir) {
        	// Printing is handed to the other activity's static method, together with this table.
        	HomeLstTabPrecosProdutosActivity.showPrintOptions(this, priceTable);
        }
        else if (selectedId == R.id.action_tab_item_exibir_preco_cadastro) {
        	// The check mark and adapter.showDiff are flipped together so they stay in step;
        	// invalidateViews redraws the visible rows.
        	item.setChecked(!item.isChecked());
        	adapter.showDiff = !adapter.showDiff;
        	adapter.notifyDataSetInvalidated();
        	listView.invalidateViews();
        }
        else if (selectedId == R.id.action_tab_item_importar_tab) {
        	Context c = this;
    		DatabaseHelper db = DatabaseHelper.getInstance(c);

    		// Lists the tables of the current customer; the false argument is passed through
    		// unchanged.
    		final List<PriceTable> tabPrecos = db.getTabPrecos(Customer.getInstance().customerId, false);
    		
    		// The listener gets the table list so it can map the chosen index back to a table.
    		SingleChoiceDialog op = new SingleChoiceDialog(this, 
    				tabPrecos,
    				new ProductOptionClickListener(this, tabPrecos, this));
    		op.builder.setTitle(getString(R.string.importar_de));
    		op.builder.show();
    		
        }
		// Every id returns true, including ids that no branch handles.
		return true;
	}

    
    /**
     * onPreExecute creates the progress dialog before doInBackground uses it. Each listed item
     * then gets its markup copied into its unit price and saved. onPostExecute leaves price-change
     * mode.
     */
    public class UpdatePricesTask extends AsyncTask<Void, String, Void> {
    	public Context context;
    	public ProgressDialog progressDialog;

    	public UpdatePricesTask(Context context) {
    		this.context = context;

    	}

    	@Override
    	public Void doInBackground(Void... params) {
    		DatabaseHelper db = DatabaseHelper.getInstance(context);

    		// The maximum is the adapter's current count, so progress runs from 0 up to count
    		// minus one.
    		progressDialog.setMax(adapter.getCount());

    		for (int x = 0; x < adapter.getCount(); x++) {
    			PriceTableItem pti = adapter.getPrecoItem(x);
    			// Positions where the adapter returns no item are skipped without being saved.
    			if (pti == null)
    				continue;
    			// The unit price is overwritten with the markup value, and the item is then saved
    			// as changed.
    			pti.unitPrice = pti.markup;

    			db.savePriceTableItem(pti);

    			// trunca descrição do produto
    			String productName = AppUtils.truncate(pti.product.description, 20);
    			String message = VMApp.getResString(R.string.atualizando_preco_de) + FileConstants.LINE_SEPARATOR + productName;
    			publishProgress(message);
    			progressDialog.setProgress(x);
    		}

    		return null;
    	}

    	@Override
    	public void onPostExecute(Void params) {
    		// The dialog and list are touched only while a context is held.
    		if (context != null) {
    			progressDialog.dismiss();

    			// Hides the options panel and turns off the adapter's price-change mode once all
    			// items are saved.
    			setOptionsVisible(false);

    			// força a atualização dos valores a serem exibidos na lista

    			if (adapter != null) {
    				adapter.notifyDataSetInvalidated();
    			}
    		}
    	}

    	@Override
    	public void onPreExecute() {
    		progressDialog = new ProgressDialog(context);
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		progressDialog.setMessage(getString(R.string.favor_aguarde));
    		// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
    		// closes it.
    		progressDialog.setCancelable(false);
    		progressDialog.show();
    	}

    	@Override
    	public void onProgressUpdate(String... value) {
    		progressDialog.setMessage(value[0]);
    	}
    }
    
    /**
     * Copies items from sourceTable into targetTable, skipping products the target already has.
     * The result tells onPostExecute which message to show.
     */
    public class CopyItemsTask extends AsyncTask<Void, Void, Boolean> {
		public Context context;
		public PriceTable sourceTable;
		public PriceTable targetTable;

		public CopyItemsTask(Context context, PriceTable sourceTab, PriceTable targetTable) {
			this.context = context;
			this.sourceTable = sourceTab;
			this.targetTable = targetTable;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			boolean success;
			// This local context shadows the field and comes from the application instance; the
			// field is used only in onPostExecute.
			Context context = VMApp.instance.getApplicationContext();
			DatabaseHelper db = DatabaseHelper.getInstance(context);
			try {
				List<PriceTableItem> sourceItems = db.get_TabPrecoItens(sourceTable.id);
				for (PriceTableItem sourceItem : sourceItems) {
					// This check keeps one item per product in the target. For example, if the
					// source holds A and B and the target holds B, only A is saved.
					if (db.hasTabPrecoItem(targetTable.id, sourceItem.productId))
						continue;

					// Before saving, the item gets the target table's id in webId, and its id and
					// syncCode are cleared.
					sourceItem.webId = targetTable.id;
					sourceItem.id = 0;
					sourceItem.syncCode = "";
					db.savePriceTableItem(sourceItem);
				}
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}
		@Override
		public void onPostExecute(Boolean success) {
			if (context != null) {
				if (success) {
					// After a successful copy, the empty filter runs again so the list reloads
					// with the new items.
					onQueryTextSubmit("");
					AppUtils.showMessage(context, VMApp.getResString(R.string.processo_finalizado_com_sucesso));
				} else {
					AppUtils.showMessage(context, VMApp.getResString(R.string.erro));
				}
			}
		}
	}

	@Override
	public boolean onQueryTextChange(final String newText) {

		// Each change cancels the previous timer, so only the last text filters. Typing "a" then
		// "b" within 600 ms filters once, for "ab".
		if (filterTimer != null)
			filterTimer.cancel();

    	filterTimer=new CountDownTimer(600, 500) {
    	     public void onTick(long millisUntilFinished) {}

    	     public void onFinish() {
    	 		// A new ItemFilter, an inner class of the adapter, is created for each filter run.
    	 		adapter.new ItemFilter().filter(newText);
    	     }
    	}.start();

		// Returning false lets the SearchView keep its default handling of the text.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting filters at once, without the delay used for typed changes.
		adapter.new ItemFilter().filter(query);
		return false;
	}

    /**
     * Started by app.report.ProductOptionClickListener with the chosen table: copies its items
     * into the table being updated (CopyItemsTask).
     */
    public class ActivateSellerTask extends CopyItemsTask {
        public ActivateSellerTask(Context context, PriceTable sourceTab, PriceTable targetTable) {
            super(context, sourceTab, targetTable);
        }
    }
}
