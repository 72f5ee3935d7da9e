/*
 * Reacts to a yes/no answer by opening a signature dialog for an order. A true answer first stores
 * false under a preference key. Either way, the dialog opens with an empty initial value and
 * passes the captured signature to SignatureInputCallback, which reads this object's activity and
 * order.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Order2;
import app.sales.db.Prefs;
import app.listener.BooleanCallback;
import app.dialogs.SignatureDialog;

public final class SignatureFlowCallback implements BooleanCallback {
    public final Activity activity;
    public final Order2 order;

    public SignatureFlowCallback(Activity activity, Order2 order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onResult(Boolean result) {
        if (result) {
            Prefs.putBoolean("pergunta_assinatura_eletr_apos_inserir_pedido_2", false);
        }

        SignatureDialog dialog = new SignatureDialog(activity, "", new SignatureInputCallback(this));
        String title = VMApp.getResourceString(R.string.assinatura);
        dialog.dialog.setTitle(title);
        dialog.show();
    }
}
