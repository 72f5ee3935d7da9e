/*
 * Asks for confirmation before prices are updated. The click opens a dialog whose OK button hands
 * off to a PrecosRefreshListener for the activity. Its cancel button has no listener, so it only
 * closes the dialog.
 */
package app.report;

import android.app.AlertDialog;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;
import com.lannotro.vendas.global.R;

public class PriceUpdateClickListener3 implements View.OnClickListener {
	
	public final HomeLstTabPrecosItensActivity activity;

	public PriceUpdateClickListener3(HomeLstTabPrecosItensActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setTitle(VMApp.getResourceString(R.string.atualizar_precos))
				.setMessage(VMApp.getResourceString(R.string.confirma_a_atualizacao_dos_precos))
				.setPositiveButton(activity.getString(android.R.string.ok), new PrecosRefreshListener(activity))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

}
