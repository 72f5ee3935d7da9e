/*
 * Completion step for an OnlineSyncTask started from AtivarCodVendedorOnlineActivity. When the
 * background work ends, it closes the inherited progress dialog and then either refreshes the
 * activity status or shows the inherited error text.
 */
package app.report;

import android.content.Context;

import app.dialogs.OnlineSyncTask;
import app.util.AppUtils;

import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;

public class ActivateSellerTask extends OnlineSyncTask {

    public final AtivarCodVendedorOnlineActivity activity;

    public ActivateSellerTask(AtivarCodVendedorOnlineActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Boolean ok) {

        // Checked first so that a dialog already closed is not dismissed again.
        if (progressDialog.isShowing()) { progressDialog.dismiss(); }

        if (ok) {

            activity.refreshStatus();

        } else {

            AppUtils.showMessage(activity, error);

        }
    }
}
