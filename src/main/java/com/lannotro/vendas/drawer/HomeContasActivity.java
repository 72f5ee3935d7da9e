/*
 * Lists the user's accounts with a combined balance and opens an account's entries when one is
 * tapped. refreshBalance reloads the accounts on a worker thread and sums their balances with
 * BigDecimal. On the UI thread it then replaces the adapter contents and colours the total. The
 * refresh runs on create, whenever a started activity returns, when the adapter reports a save,
 * and after reordering. The static helpers open a new revenue or expense dialog and a create or
 * edit account dialog. The options menu creates, sorts or categorises accounts.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.dialogs.AlertBuilder;
import app.dialogs.SortOrderDialog;
import app.dialogs.TransactionDialog;
import app.listener.ErrorListener;
import app.listener.SaveCallback;
import app.listener.SortCallback;
import app.report.AccountsMenuClickListener;
import app.report.ContasFabClickListener;
import app.report.ContasRefreshListener;
import app.report.OpenSyntheticListener;
import app.sales.ui.ContaListAdapter;
import app.util.AppUtils;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Display accounts
 *
 */
public class HomeContasActivity extends AppCompatActivity {
	
	/**
	 * Balance text field
	 */
	public TextView balanceText;
	
	/**
	 * Negative color
	 */
	public int negativeColor = Color.RED;

	/**
	 * Default text color
	 */
	public int defaultTextColor;

	/**
	 * Accounts adapter
	 */
	public ContaListAdapter contasAdapter;

	/**
	 * Accounts list
	 */
	public ListView contasList;

	/**
	 * Refresh UI balance
	 */
	public void refreshBalance() {
        // The catch only covers creating and starting the thread; exceptions thrown inside run()
        // occur on the worker thread.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final DatabaseHelper DB = DatabaseHelper.getInstance(getApplicationContext());
                    List<Conta> contas = DB.getContas();
                    BigDecimal total = BigDecimal.ZERO;
                    for (Conta conta : contas) {
                        // Each account's vlrSaldo is recomputed and overwritten before being added
                        // to the running sum.
                        conta.vlrSaldo = CommonUtils.getAccountBalance(DB.getReadableDatabase(), conta.id, false);
                        total = total.add(BigDecimal.valueOf(conta.vlrSaldo));
                    }
                    // The sum is exact in BigDecimal; for example, 10.10 and -20.05 give -9.95.
                    double value = total.doubleValue();
                    HomeContasActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The total is cut to two decimals before formatting and shown in red
                            // when negative, otherwise in the default colour.
                            balanceText.setText(AppUtils.formatCurrency(AppUtils.truncateDecimal(value, 2)));
                            balanceText.setTextColor(value < 0 ? negativeColor : defaultTextColor);
                            // The adapter is cleared and refilled with the freshly loaded list, so
                            // removed or renamed accounts do not linger.
                            contasAdapter.clear();
                            contasAdapter.addAll(contas);
                            contasAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
        catch(Exception e) {
		    e.printStackTrace();
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every return from a started activity triggers a refresh, whatever the request or result
		// code.
		super.onActivityResult(requestCode, resultCode, data);
		refreshBalance();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.home_lst_contas_activity);

		// Prepare accounts adapter
		contasAdapter = new ContaListAdapter(this, new SaveCallback(){
			@Override
			public void onSaved() {
				// Any save reported by the adapter reloads balances and rows.
				refreshBalance();
			}
		});
		
		// Retrieve list
		contasList = findViewById(R.id.lvContas);
		
		// Retrieve balance text
		balanceText = findViewById( R.id.txt_vlr_saldo);
		
		// Default text color
		defaultTextColor = new TextView(this).getCurrentTextColor();
		
		// Setting adapter to the list
		contasList.setAdapter( contasAdapter);
		contasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conta conta = contasAdapter.getItem(position);
				// The guard skips taps on positions that have no account.
				if (conta == null) return;
				Intent intent = new Intent( HomeContasActivity.this.getApplicationContext(), HomeContasLancActivity.class);
				intent.putExtra( Conta.EXTRA_ID, conta.id);
				// When the entries screen returns, onActivityResult refreshes the balances.
				startActivityForResult(intent, 99);
			}
		});
		
		// Lookup FAB menu
		View rootView = findViewById(android.R.id.content).getRootView();
		// The FAB menu is passed to the listeners so they can act on it.
		final FloatingActionMenu menu = rootView.findViewById(R.id.mnuFabLanc);
		
		// Find revenue button
		((FloatingActionButton) rootView.findViewById(R.id.fab_incluir_receita)).setOnClickListener(new ContasFabClickListener(this, menu));
		((FloatingActionButton) rootView.findViewById(R.id.fab_incluir_despesa)).setOnClickListener(new AccountsMenuClickListener(this, menu));
		((FloatingActionButton) rootView.findViewById(R.id.fab_rel_receita_despesas)).setOnClickListener(new OpenSyntheticListener(this));
		
		// First load of the accounts and their total.
		refreshBalance();
	}
	
	/**
	 * Show a new revenue or expense transaction dialog
	 */
	public static void showBalanceReport(HomeContasActivity activity, boolean income) {
		// Builds a blank transaction: "R" for income, "D" for expense, with type code "AV", and
		// opens the transaction dialog with a ContasRefreshListener for this screen.
		Transaction transaction = new Transaction();
		transaction.tipo = income ? "R" : "D";
		transaction.codigoTipo = "AV";
		new TransactionDialog(activity, transaction, true, new ContasRefreshListener(activity)).show();
	}
	
	/** 
	 * Create menu
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lst_contas, menu);
		return true;
	}

	/**
	 * Show account dialog
	 */
	public static void showAccountDialog(final Activity activity, final Conta conta, final ErrorListener listener) {
        // On a free license an alert is shown instead, and no account is edited.
        if (AppConfig.isFreeLicense()) {
            new AlertBuilder(activity).dialog.show();
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                
        // set dialog layout view
        View promptsView = AppHelpers.inflateIntoDialog(activity, R.layout.activity_dialog_contas, null, dialogBuilder);
        
        // Set title 
        dialogBuilder.setTitle(activity.getString(R.string.nova_conta));
        // The same dialog serves new and existing accounts: its fields are prefilled from the
        // given Conta.
        final EditText nomeContaInput = promptsView.findViewById(R.id.txt_conta_nome);
        final EditText obsContaInput = promptsView.findViewById(R.id.txt_conta_obs);
        final CheckBox somarCheck = promptsView.findViewById(R.id.chk_incluir_fluxo_caixa);
        nomeContaInput.setText(conta.nome);
        obsContaInput.setText(conta.obs);
        somarCheck.setChecked(conta.isSomar());
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The name is written to the Conta before it is checked. An empty name returns
                // without saving, and the dialog still closes because AlertDialog buttons dismiss
                // it by default.
                conta.nome = nomeContaInput.getText().toString();
                if (conta.nome.length() == 0) {
                    AppUtils.showMessage(activity, VMApp.resString(R.string.nome_da_conta_invalido));
                    return;
                }
                conta.obs = obsContaInput.getText().toString();
                // Whether the account counts toward cash flow is stored as "S" or "N".
                conta.somar = somarCheck.isChecked() ? "S" : "N";
                final DatabaseHelper DB = DatabaseHelper.getInstance(activity);
                DB.saveConta(conta);
                // onError serves as the after-save callback and receives the saved Conta.
                if (listener != null) listener.onError(conta);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.show();
	}
	
	/**
	 * Selected option
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_criar_conta: {
			showAccountDialog( this, new Conta(), new ErrorListener() {
				@Override
				public void onError(Object returnValue) {
					// The newly saved account is appended to the list without reloading balances.
					contasAdapter.add((Conta) returnValue);
					contasAdapter.notifyDataSetInvalidated();
				}
			});
            break;
		}
        case R.id.action_ordenar_conta: {
			// With no accounts a toast is shown and the item is reported as unhandled.
			if (contasAdapter.getCount() == 0) {
				Toast.makeText(this, VMApp.resString(R.string.nao_existem_itens_para_ordenar), Toast.LENGTH_LONG).show();
				return false;
			}
            List<Conta> sortedItems = new ArrayList<Conta>();
            // The dialog gets a copy of the rows in their current order and reorders that copy.
            for (int i=0; i< contasAdapter.getCount(); i++) sortedItems.add(contasAdapter.getItem(i));
            new SortOrderDialog(this, sortedItems, new SortCallback() {
                @Override
                public void onSort() {
                    final DatabaseHelper DB = DatabaseHelper.getInstance(getApplicationContext());
                    // Positions are stored 1-based: the item sorted third gets ordem 3 and is
                    // saved right away. The loop bound equals the copy's size.
                    for (int i=0;i<contasAdapter.getCount();i++) {
                        Conta conta = sortedItems.get(i);
                        conta.ordem = i+1;
                        DB.saveConta(conta);
                    }
                    refreshBalance();
                }
            }).builder.show();
            break;
        }
		case R.id.action_cat_financeiras:
			startActivity(new Intent(this, HomeCatFinanActivity.class));
			break;

        case R.id.action_indicadores_finan:
            // The indicators item is not handled here and returns false.
            return false;
		}
		return true;
	}
}
