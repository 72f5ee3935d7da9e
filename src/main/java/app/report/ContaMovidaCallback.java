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

/**
 * Receives the destination Conta chosen for the selected entry and moves the entry there.
 */
public class ContaMovidaCallback implements ErrorListener {
	final public Activity activity;
		final public SelectedItem callbackJ;
		public final HomeContasLancActivity2 activity2;
		
		public ContaMovidaCallback(HomeContasLancActivity2 ctx2, Activity ctx, SelectedItem transaction) {
			this.activity=ctx;
			this.activity2=ctx2;
			callbackJ=transaction;
		}
		@Override
		public void onError(final Object obj) {
			// A null result means no account was picked, so nothing is moved.
			if(obj==null) return; 
			final Conta conta = (Conta) obj;
			HomeReceitasDespesasActivity.moveLancamento(activity, conta, callbackJ.item, 
			
			new ErrorListener() {
				@Override
				public void onError(Object object) {
					// After the move, the entry leaves the list, the account cache is invalidated
					// before reloadData, and a toast names the destination.
					activity2.adapter.removeItem(callbackJ); 
					activity2.adapter.notifyDataSetInvalidated();
					activity2.listView.invalidateViews();
					AccountLoader.clearCache();
					activity2.restartLoader();
					Toast.makeText(activity2,VMApp.getFormattedString(
							R.string.lancamento_movido_para, conta.nome), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
