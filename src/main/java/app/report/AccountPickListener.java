/*
 * Handles a pick in an account dialog: the picked entry becomes the activity's current account,
 * its id is stored under LAST_CONTA, and the activity refilters and reloads its balance before the
 * dialog closes.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;

import app.util.AppUtils;

import java.util.List;

public class AccountPickListener implements android.content.DialogInterface.OnClickListener {
    public final HomeContasLancActivity2 activity;
    public final List acc;

    public AccountPickListener(HomeContasLancActivity2 contas, List acc) {
        this.activity = contas;
        this.acc = acc;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Index i is used directly on acc, so acc must hold Conta objects in the dialog's item
        // order.
        activity.currentConta = (Conta) acc.get(i);

        AppUtils.putStringPref("LAST_CONTA", String.valueOf(activity.currentConta.id));

        activity.applyContaFilter();
        activity.loadBalance();

        dialogInterface.dismiss();
    }
}
