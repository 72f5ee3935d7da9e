/*
 * Applies an account picked from a dialog list. The Conta at the tapped index becomes the
 * activity's account, and its id is saved as LAST_CONTA. The account and its entries then reload
 * before the dialog closes.
 */
package app.report;

import android.content.DialogInterface;

import app.util.AppUtils;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;

import java.util.List;

public class ContaPickerListener implements DialogInterface.OnClickListener {

	public final HomeCartoesDespesasActivity activity;
	public final List contas;

	public ContaPickerListener(HomeCartoesDespesasActivity activity, List contas) {
		this.activity = activity;
		this.contas = contas;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row, so contas must be in the same order as the dialog items.
		activity.conta = (Conta) contas.get(which);
		AppUtils.putStringPref("LAST_CONTA", String.valueOf(activity.conta.id));
        activity.loadConta();
        activity.refreshLancamentos();
        dialog.dismiss();
	}

}
