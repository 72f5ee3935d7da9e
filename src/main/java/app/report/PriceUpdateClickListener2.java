/*
 * Asks for confirmation before updating prices. A click opens an alert whose OK button hands
 * control to ProductPriceUpdateClick for the activity, while Cancel just closes it.
 */
package app.report;

import android.app.AlertDialog;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;
import com.lannotro.vendas.global.R;

public class PriceUpdateClickListener2 implements View.OnClickListener {
	public final HomeAtualizacaoPrecosActivity activity;

	public PriceUpdateClickListener2(HomeAtualizacaoPrecosActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// The null listener on the negative button lets the dialog close itself with no further
		// action.
		new AlertDialog.Builder(this.activity).setTitle(VMApp.getResourceString(R.string.atualizar_precos)).setMessage(VMApp.getResourceString(R.string.confirma_a_atualizacao_dos_precos)).setPositiveButton(this.activity.getString(android.R.string.ok), new 
		ProductPriceUpdateClick(this.activity))
		.setNegativeButton(android.R.string.cancel, null).show();
	}
}
