/*
 * Builds a grid of quick-access tiles, and each tile records a fixed income entry into one
 * specific account when tapped. populateAccessItems looks up the accounts and keeps a tile only
 * for each account it finds. It then lays the tiles out five per row inside containerLayout. It
 * runs on refresh, on an update with null data, and again after the access dialog reports a save.
 * LicenseAccessItem captures the account id when the tile is built and looks it up again on click.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.AcessoRapidoDialog;
import app.listener.SaveCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AppUtils;
import app.core.period.AccountLoader;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView17Blocks extends FinanViewBase {
	
	public View showHideButton;
	public View detailsButton;
	public LinearLayout containerLayout;
	
	/**
	 * Only the AttributeSet constructor inflates the layout and assigns the button and container
	 * fields; after this constructor they stay null.
	 */
	public FinanView17Blocks(Context context) {
		super(context);
	}
	
	/**
	 * Field initializers run right after super() and before the rest of a constructor body, so
	 * both listeners already exist when the AttributeSet constructor attaches them.
	 */
	public OnClickListener showHideListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			toggleVisibility();
		}
	};
	
	public OnClickListener detailsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast needs the view to live in an Activity context. The callback rebuilds the
			// tiles, so a change saved in the dialog shows without waiting for the next refresh.
			new AcessoRapidoDialog((Activity)getContext(), new SaveCallback() {
				
				@Override
				public void onSaved() {
					populateAccessItems();
				}
			}).dialog.show();
		}
	};
	
	
	@Override
	public void refresh() {
		super.refresh();
		populateAccessItems();
	}
	
	public void populateAccessItems() {
		
		List<AccessItem> items = new ArrayList<AccessItem>();
		
		// A tile is added only when the lookup returns an account; with neither account found, the
		// container is simply emptied.
		Conta conta = dataSource.getAccountLoader().findConta("PJ", "PagSeguro");
		if(conta != null)
			items.add(new LicenseAccessItem("+1 PJ-PagSeguro", R.drawable.img_contas, true, true, "1licpg", conta.id));

		conta = dataSource.getAccountLoader().findConta("PF", "Nubank");
		if(conta != null)
			items.add(new LicenseAccessItem("+1 PF-Nubank", R.drawable.img_menu_vendedores, true, true, "1licnu", conta.id));

		// alimentar a lista
		containerLayout.removeAllViews();
		// The container is cleared first so repeated calls do not stack duplicate rows. rowLayout
		// starts null, but index 0 always satisfies i % 5 == 0, so a row exists before the first
		// add. With 7 items, rows open at i = 0 and i = 5, and the second row holds 2 tiles.
		LinearLayout rowLayout = null;
		for(int i = 0; i < items.size(); i++) {
			
			// uma nova linha a cada 5 itens
			if(i % 5 == 0) {
				rowLayout = new LinearLayout(getContext());
				rowLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				containerLayout.addView(rowLayout);
			}
			
			AccessItem item = items.get(i);
			// Inflating with a null parent drops the root's XML layout params, which is why the
			// tile's params are set by hand below.
			View child = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.row_entity_start_acesso_rapido, null);
            TextView txt = (TextView)child.findViewById(R.id.txt_entity_acesso_rapido_nome);
            AppUtils.setDrawables(txt, null, getContext().getResources().getDrawable(item.iconRes), null, null );
            txt.setText(item.label);
            child.setOnClickListener(item.clickListener);
            // Each tile takes weight 0.2, so five tiles in one row add up to a weight of 1.
            child.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.2f));
            
            rowLayout.addView(child);
            
		}

	}
	
    public FinanView17Blocks(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		viewId = 17;
		title = context.getString(R.string.finan_blocks);
		iconRes = R.drawable.painel_blocos;
		order = 230;
		
		LayoutInflater inflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.finan_view_17_blocks, this, true);

	    showHideButton = this.findViewById(R.id.btnShowHide);
	    detailsButton = this.findViewById(R.id.btnDetails);
	    
	    showHideButton.setOnClickListener(showHideListener);
		detailsButton.setOnClickListener(detailsListener);
	    
	    containerLayout = (LinearLayout) findViewById(R.id.ll_container);
	    
    }

	@Override
    public void update(Observable observable, Object data) {
    	// A hidden panel skips the work and non-null data is ignored; null data does the same work
    	// as refresh.
    	if(!isVisible()) {
    		return;
    	}
    	
        if(data != null) {
        	return;
        }
        super.refresh();
        populateAccessItems();
    }
	
	@Override
	public void updateTitle() {}

	public class AccessItem {
		public String label = "";
		public int iconRes = 0;
		/**
		 * Stays null in the base class, so a plain AccessItem tile reacts to no click.
		 */
		public OnClickListener clickListener = null;
		
		public AccessItem(String label, int iconRes, boolean filiais, boolean creditoOuDebito, String rota) {
			this.label = label;
			this.iconRes = iconRes;
		}
	}

	// ao clicar, lanca a receita de uma licenca na conta informada
	public class LicenseAccessItem extends AccessItem {

		public LicenseAccessItem(String label, int iconRes, boolean filiais, boolean creditoOuDebito, String rota, final long contaId) {
			super(label, iconRes, filiais, creditoOuDebito, rota);

			clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The account is looked up again at click time; if it is no longer found, a
					// toast says so and nothing is saved.
					Conta cartao = dataSource.getAccountLoader().accountsById().get(contaId);
					if(cartao == null){
						Toast.makeText(VMApp.instance.getApplicationContext(), "Conta inválida", Toast.LENGTH_SHORT).show();
						return;
					}
					
					DatabaseHelper db = DatabaseHelper.getInstance(getContext());
					
					Transaction lancamento = new Transaction();
					lancamento.contaId = cartao.id;
					lancamento.tipo = "R";
					// isCredit is read after tipo has been set, so the category lookup depends on
					// that order.
					lancamento.sequence = BudgetCategory.selectOther(db, lancamento.isCredit()).recordId;
					lancamento.documento = "+1 licença app";
					lancamento.valor = 59.90;
					lancamento.codigoTipo = "AV";
					db.saveLancamento(lancamento);

					// Runs only after saveLancamento has been called for the new entry.
					AccountLoader.refresh();
					Toast.makeText(VMApp.instance.getApplicationContext(), VMApp.getResString(R.string.processo_finalizado), Toast.LENGTH_SHORT).show();
					
				}
			};
		}
		
	}

}
