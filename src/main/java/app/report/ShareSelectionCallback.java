/*
 * When payments are saved, opens a receipt dialog for the saved ids on the stored activity.
 */
package app.report;

import android.app.Activity;

import app.dialogs.ReceiptDialog;
import app.listener.CallbackParcelas;
import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;

import java.util.List;

public class ShareSelectionCallback implements CallbackParcelas {

    public final Activity activity;

    public ShareSelectionCallback(HomeLstRotasItensActivity routeActivity, Activity activity) {

        this.activity = activity;
    }

    @Override
    public void onPaymentsSaved(List<Long> ids) {

        final ReceiptDialog dialog;

        dialog = new ReceiptDialog(this.activity, ids);
        dialog.showDialog();
    }
}
