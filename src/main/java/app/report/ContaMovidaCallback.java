/*
 * Receives the account picked for moving an entry and moves the selected entry there. On
 * completion it removes the entry from the accounts list, refreshes the list, clears the account
 * cache, restarts the loader and shows a toast naming the target account. ErrorListener serves
 * here as a plain result callback.
 */
package app.report;

import android.app.Activity;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.listener.ErrorListener;
import app.ui2.SelectedItem;

public class ContaMovidaCallback implements ErrorListener {
	final public Activity activity;
		final public SelectedItem selectedItem;
		public final HomeContasLancActivity2 accountsActivity;
		
		public ContaMovidaCallback(HomeContasLancActivity2 accountsActivity, Activity ctx, SelectedItem transaction) {
			this.activity=ctx;
			this.accountsActivity=accountsActivity;
			selectedItem=transaction;
		}
		@Override
		public void onError(final Object obj) {
			// A null object ends here, without moving anything or touching the list.
			if(obj==null) return; 
			final Conta conta = (Conta) obj;
			HomeReceitasDespesasActivity.moveLancamento(activity, conta, selectedItem.item, 
			
			new ErrorListener() {
				@Override
				public void onError(Object object) {
					// The list is changed only inside this completion callback, which
					// moveLancamento calls back into.
					accountsActivity.adapter.removeItem(selectedItem); 
					accountsActivity.adapter.notifyDataSetInvalidated();
					accountsActivity.listView.invalidateViews();
					AccountLoader.clearCache();
					accountsActivity.restartLoader();
					Toast.makeText(accountsActivity,VMApp.getFormattedString(
							R.string.lancamento_movido_para, conta.nome), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
