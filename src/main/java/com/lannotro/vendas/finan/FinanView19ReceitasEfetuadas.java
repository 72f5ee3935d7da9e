/*
 * Compares, for the current month, the total already settled against the total still pending for
 * titles of one type. That type is held in tipo: "R" by default, "P" after setTituloPagar. refresh
 * runs both queries and the percentage math on a new thread, then posts the texts and sector
 * charts to the UI thread. Two pairs of charts exist; only the pair matching the type is made
 * visible, and both pairs get the same percentages. Tapping the settled or the pending block opens
 * a list screen filtered by the same group, period and type plus a status code.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.sales.db.DatabaseHelper;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;
import app.util.DecimalMath;
import app.util.FinanceQueries;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;
import com.lannotro.vendas.global.R;
import com.timqi.sectorprogressview.SectorProgressView;

import java.util.List;
import java.util.Observable;

public class FinanView19ReceitasEfetuadas extends FinanViewBase {
	public View showHideButton;
	public View efetuadasLayout;
	public View pendentesLayout;
	public SectorProgressView efetuadasBar;
	public SectorProgressView pendentesBar;
	public SectorProgressView efetuadasReceitaBar;
	public SectorProgressView pendentesReceitaBar;
	public TextView valorEfetuadas;
	public TextView valorPendentes;
	public TextView percEfetuadas;
	public TextView percPendentes;

	public static final int DEFAULT_GROUP_ID = 0;
	public ImageView iconView;

	public String tipo = "R";

	public FinanView19ReceitasEfetuadas(Context context) {
		super(context);
	}
	
	public OnClickListener headerClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			toggleVisibility();
		}
	};

	/**
	 * Database work happens on the worker thread, and the views are touched only inside
	 * runOnUiThread.
	 */
	@Override
	public void refresh() {
		super.refresh();

		// Captured before the thread starts so the worker can post back through runOnUiThread; the
		// cast requires an Activity context.
		final Activity activity = (Activity)getContext();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Context ctx = VMApp.instance.getApplicationContext();
				DatabaseHelper database = DatabaseHelper.getInstance(ctx);

                AccountLoader accounts = appSettings.dataHost.getAccountLoader();
                MonthPeriod month = appSettings.periodHolder.getPeriod();
                List<Long> contaIds = accounts.getUserIds();
                List<Long> filterIds = accounts.getAccountIds();
                
                // Both queries share the user ids, the account filter ids, tipo and the month's
                // start and end dates. tipo is read when the worker runs, not when refresh is
                // called.
                final double efetuadasTotal = FinanceQueries.queryBaixasTotal(database, contaIds, filterIds, tipo, month.getStartDate(), month.getEndDate());
                final double pendentesTotal = FinanceQueries.getTituloSaldoTotal(database, contaIds, filterIds, tipo, month.getStartDate(), month.getEndDate());

				// Grafico parcelas
                double total = DecimalMath.sum(Math.abs(efetuadasTotal), Math.abs(pendentesTotal));

                // Absolute values are summed so that signs cannot cancel. For example, settled 300
                // and pending -100 give a total of 400, and 300 * 100 / 400 = 75 percent. The int
                // cast truncates, so 1 of 3 gives 33.
                int efetuadasPerc = 0;
                if(total != 0) {
                	efetuadasPerc = (int) DecimalMath.multiplyDivide(Math.abs(efetuadasTotal), 100.0, total);
                }
                
                // Pending is the complement, so the two always add up to 100 when there is a
                // total, for example 33 and 67. With both totals zero, both stay 0 and the
                // division is never reached.
                int pendentesPerc = 0;
                if(total != 0) {
                	pendentesPerc = 100 - efetuadasPerc;
                }

                // Final copies so the UI runnable can capture them.
                final int efetuadas = efetuadasPerc;
                final int pendentes = pendentesPerc;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						boolean isDespesa = tipo.equals("P");
						// Amounts are shown as absolute values times this sign, so only tipo
						// decides whether they appear negative.
						int tipoSign = isDespesa ? -1 : 1;
						
						valorEfetuadas.setText( AppUtils.formatCurrency( Math.abs(efetuadasTotal) * tipoSign ));
						valorPendentes.setText( AppUtils.formatCurrency( Math.abs(pendentesTotal) * tipoSign ));
						
						FlexHelper.setFlagStyle(valorEfetuadas, isDespesa);
						FlexHelper.setFlagStyle(valorPendentes, isDespesa);
						
						// INVISIBLE keeps the hidden pair's space in the layout, so switching
						// pairs does not shift the other views.
						efetuadasBar.setVisibility( isDespesa ? View.VISIBLE : View.INVISIBLE );
						pendentesBar.setVisibility( isDespesa ? View.VISIBLE : View.INVISIBLE );
						efetuadasReceitaBar.setVisibility( isDespesa ? View.INVISIBLE : View.VISIBLE );
						pendentesReceitaBar.setVisibility( isDespesa ? View.INVISIBLE : View.VISIBLE );
						
						efetuadasBar.setPercent( efetuadas );
						pendentesBar.setPercent( pendentes );
						efetuadasReceitaBar.setPercent( efetuadas );
						pendentesReceitaBar.setPercent( pendentes );

						percEfetuadas.setText(String.valueOf(efetuadas));
						percPendentes.setText(String.valueOf(pendentes));
					}
				});				
			}
		}).start();	
	}
	
	
	/**
	 * iconView is assigned only by the AttributeSet constructor.
	 */
	public void setIcon(int iconRes) {
		this.iconRes = iconRes;
		iconView.setImageResource(iconRes);
	}
	
	/**
	 * tipo is read by the next refresh and by the report listeners at click time, so set it before
	 * those run.
	 */
	public void setTituloPagar() {
		this.tipo = "P"; // tipo pagar
	}
    
    public FinanView19ReceitasEfetuadas(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		viewId = 19;
		title = context.getString(R.string.parcelas_recebimentos);
		iconRes = R.drawable.painel_parc_receber;
		order = 60;
		
		LayoutInflater inflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_19_receitas_despesas_efetuadas, this, true);
		
		iconView = (ImageView) findViewById(R.id.img_icone);
		
		showHideButton = findViewById(R.id.btnShowHide);
		showHideButton.setOnClickListener(headerClickListener);
		
	    efetuadasLayout = findViewById(R.id.ll_efetuadas);
	    pendentesLayout = findViewById(R.id.ll_pendentes);
	    efetuadasBar = (SectorProgressView) findViewById(R.id.barEfetuadas);
	    pendentesBar = (SectorProgressView) findViewById(R.id.barPendentes);
	    efetuadasReceitaBar = (SectorProgressView) findViewById(R.id.barEfetuadasReceita);
	    pendentesReceitaBar = (SectorProgressView) findViewById(R.id.barPendentesReceita);
		valorEfetuadas = (TextView) findViewById(R.id.txt_vlr_efetuadas);
		valorPendentes = (TextView) findViewById(R.id.txt_vlr_pendentes);
	    percEfetuadas = (TextView) findViewById(R.id.txt_perc_efetuadas);
	    percPendentes = (TextView) findViewById(R.id.txt_perc_pendentes);
	    
	    // Each block passes its own status code; the other extras are read from the current state
	    // at click time.
	    efetuadasLayout.setOnClickListener(new ReportClickListener("QT"));
	    pendentesLayout.setOnClickListener(new ReportClickListener("AB"));
	    
    }

	@Override
    public void update(Observable observable, Object data) {
    	// A hidden panel runs no query and non-null data is ignored; only null data triggers a
    	// full refresh.
    	if(!isVisible()) {
    		return;
    	}
    	
        if(data != null) {
        	return;
        }
        refresh();
    }
	
	
	public class ReportClickListener implements View.OnClickListener {
		
		public String status;
		
		public ReportClickListener(String status) {
			this.status = status;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext().getApplicationContext(), FinanTitulosEfetuadosPendentesActivity.class);
			intent.putExtra("grupo", dataSource.getAccountLoader().grupo);
			intent.putExtra("navmode", viewModel.getPeriod().periodType);
			intent.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());
			intent.putExtra("tipo", tipo);
			intent.putExtra("status", status);
			getContext().startActivity(intent);
		}
		
	}

}
