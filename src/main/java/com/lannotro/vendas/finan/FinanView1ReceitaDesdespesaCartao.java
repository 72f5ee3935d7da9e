/*
 * Summarizes the month for the selected accounts in five values. Income and expense come from
 * entry sums, projected income and payables from open title balances, and the cards total from the
 * combined balance of accounts of one kind. refresh computes all five values on a new thread and
 * writes them on the UI thread. update masks or unmasks the five values when it receives data, and
 * recomputes them when data is null. Three blocks open detail screens that receive the account
 * group, the period type and the period time.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.sales.db.DatabaseHelper;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;
import app.util.FinanceQueries;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.VMTextView;
import com.lannotro.vendas.drawer.HomeCartoesActivity;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.global.R;

import java.util.List;
import java.util.Observable;

public class FinanView1ReceitaDesdespesaCartao extends FinanViewBase {
	public View showHideButton;
	public VMTextView receitaValor;
	public VMTextView receitaPrevistoValor;
	public VMTextView despesaValor;
	public VMTextView despesaPrevistoValor;
	public VMTextView cartoesValor;

	public FinanView1ReceitaDesdespesaCartao(Context context) {
		super(context);
	}
	
	public OnClickListener showHideListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			toggleVisibility();
		}
	};

	@Override
	public void refresh() {
		super.refresh();

		// Captured before the thread starts so the worker can post back to the UI thread; the cast
		// needs an Activity context.
		final Activity activity = (Activity)getContext();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Context ctx = VMApp.instance.getApplicationContext();
				DatabaseHelper database = DatabaseHelper.getInstance(ctx);

                AccountLoader accounts = appSettings.dataHost.getAccountLoader();
                // The same account id list feeds the four sums, so all four cover the same
                // accounts.
                List<Long> contasIds = accounts.getAccountIds();
                MonthPeriod month = appSettings.periodHolder.getPeriod();
                
                // Entry sums use "R" and "D", while the title balance queries below use "R" and
                // "P".
                final double receitaTotal = FinanceQueries.sumAllLancamentos(database, contasIds, "R", month);
                final double despesaTotal = FinanceQueries.sumAllLancamentos(database, contasIds, "D", month);                
                
                final double receitaPrevisto = FinanceQueries.getTitulosSaldoByFilter(database, accounts, contasIds, "R", month);
                final double despesaPrevisto = FinanceQueries.getTitulosSaldoByFilter(database, accounts, contasIds, "P", month);
                
                AccountLoader accs = appSettings.dataHost.getAccountLoader();
                List<Conta> ids = accs.getContasByTipo("CT");
				// Only the accounts returned for type "CT" take part in this balance sum.
				final double cartoesTotal = FinanceQueries.sumContaBalances(database, ids, month);
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Income values keep their default color, while the expense and card
						// values are colored by FlexHelper according to each value.
						receitaValor.setText(AppUtils.formatCurrency(receitaTotal));
						receitaPrevistoValor.setText(AppUtils.formatCurrency(receitaPrevisto));
						
						despesaValor.setText(AppUtils.formatCurrency(despesaTotal));
						FlexHelper.setTextValueColor(despesaValor, despesaTotal);
						despesaPrevistoValor.setText(AppUtils.formatCurrency(despesaPrevisto));
						FlexHelper.setTextValueColor(despesaPrevistoValor, despesaPrevisto);
						
						cartoesValor.setText(AppUtils.formatCurrency(cartoesTotal));
						FlexHelper.setTextValueColor(cartoesValor, cartoesTotal);
					}
				});				
			}
		}).start();	
	}
	
    public FinanView1ReceitaDesdespesaCartao(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		viewId = 1;
		title = context.getString(R.string.visao_geral);
		iconRes = R.drawable.painel_visao_geral;
		order = 50;
		
		LayoutInflater inflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_1_resumo_geral, this, true);

	    showHideButton = this.findViewById(R.id.btnShowHide);
	    View llReceitas = this.findViewById(R.id.ll_receitas);
	    View llDespesas = this.findViewById(R.id.ll_despesas);
	    View llCartoes = this.findViewById(R.id.ll_cartoes);
	    
	    receitaValor = (VMTextView) this.findViewById(R.id.txt_vlr_receitas);
	    receitaPrevistoValor = (VMTextView) this.findViewById(R.id.txt_vlr_receitas_previsto);
	    despesaValor = (VMTextView) this.findViewById(R.id.txt_vlr_despesas);
	    despesaPrevistoValor = (VMTextView) this.findViewById(R.id.txt_vlr_despesas_previsto);
	    cartoesValor = (VMTextView) this.findViewById(R.id.txt_vlr_cartoes);
	    
	    showHideButton.setOnClickListener(showHideListener);
	    
	    // The income and expense blocks open the same screen and differ only in the
	    // RECEITA_DESPESA extra.
	    llReceitas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext().getApplicationContext(), HomeReceitasDespesasActivity.class);
				intent.putExtra("RECEITA_DESPESA", "R");
				intent.putExtra("grupo", dataSource.getAccountLoader().grupo);
				intent.putExtra("navmode", viewModel.getPeriod().periodType);
				intent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
				getContext().startActivity(intent);
			}
		});
	    llDespesas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext().getApplicationContext(), HomeReceitasDespesasActivity.class);
				intent.putExtra("RECEITA_DESPESA", "D");
				intent.putExtra("grupo", dataSource.getAccountLoader().grupo);
				intent.putExtra("navmode", viewModel.getPeriod().periodType);
				intent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
				getContext().startActivity(intent);
			}
		});
	    // Unlike the other two blocks, this screen is started for a result with request code 1,
	    // which is delivered to the hosting Activity's onActivityResult.
	    llCartoes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext().getApplicationContext(), HomeCartoesActivity.class);
				intent.putExtra("grupo", dataSource.getAccountLoader().grupo);
				intent.putExtra("navmode", viewModel.getPeriod().periodType);
				intent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
				((Activity) getContext()).startActivityForResult(intent, 1);
			}
		});
	    
    }

	@Override
    public void update(Observable observable, Object data) {
    	// A hidden panel neither changes masking nor refreshes.
    	if(!isVisible()) {
    		return;
    	}
    	
        if(data != null) {
        	// Non-null data only changes masking and returns without querying again; the same flag
        	// is applied to all five values.
        	receitaValor.setMasked(appSettings.notifier.isBalanceHidden(data));
        	receitaPrevistoValor.setMasked(appSettings.notifier.isBalanceHidden(data));
        	despesaValor.setMasked(appSettings.notifier.isBalanceHidden(data));
        	despesaPrevistoValor.setMasked(appSettings.notifier.isBalanceHidden(data));
        	cartoesValor.setMasked(appSettings.notifier.isBalanceHidden(data));
        	
        	return;
        }
        // Only null data recomputes the values.
        refresh();
    }

}
