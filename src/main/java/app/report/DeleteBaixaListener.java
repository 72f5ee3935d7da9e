/*
 * Deletes a payment settlement once its confirmation dialog is answered. The link records go
 * first, then the settlement row, then the object is removed from the adapter and the fragment
 * reloads its list. The which argument is ignored, so any button wired to this listener deletes.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstBaixasFragment;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.ui2.BaixaAdapter;

public class DeleteBaixaListener implements DialogInterface.OnClickListener {
    public final HomeLstBaixasFragment fragment;
    public final PaymentSettlement baixa;
    public final BaixaAdapter baixas;

    public DeleteBaixaListener(HomeLstBaixasFragment fragment, PaymentSettlement baixa, BaixaAdapter baixas) {
        this.fragment = fragment;
        this.baixa = baixa;
        this.baixas = baixas;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final DatabaseHelper helper = DatabaseHelper.getInstance(fragment.getApplicationContext());
        // Links are removed by the settlement's record id before the settlement row itself.
        CommonUtils.deleteBaixaLinks(helper, baixa.recordId);
        helper.removeBaixa(baixa);
        baixas.remove(baixa);
        fragment.reloadList();
    }
}
