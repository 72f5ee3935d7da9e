/*
 * Applies an account picked from a dialog list: the chosen entry becomes the activity's current
 * account, its id is saved as the "LAST_CONTA" string preference, and the activity reloads that
 * account and its totals before the dialog closes.
 */
package app.report;

import android.content.DialogInterface;

import app.util.AppUtils;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity;

import java.util.List;

public class AccountChoiceListener implements DialogInterface.OnClickListener {
	public final HomeContasLancActivity activity;
	public final List accounts;

	public AccountChoiceListener(HomeContasLancActivity activity, List accounts) {
		this.activity = activity;
		this.accounts = accounts;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.conta = (Conta)this.accounts.get(which);
		AppUtils.putStringPref("LAST_CONTA", String.valueOf(this.activity.conta.id));
		this.activity.loadConta();
		this.activity.updateTotais();
		dialog.dismiss();
	}
}
