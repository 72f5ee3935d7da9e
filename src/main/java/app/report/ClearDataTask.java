/*
 * Runs the inherited database clearing task for a list while driving a progress dialog kept on the
 * activity, then reports the outcome. Before the work starts it shows the dialog, creating it on
 * first use. Afterwards it hides the dialog and shows a success or failure message. Only on
 * success does it chain an ActivationTask with the stored message string.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;

import app.ui2.ClearDatabaseTask;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;
import com.lannotro.vendas.global.R;

import java.util.List;

public class ClearDataTask extends ClearDatabaseTask {
    public final AtivarCodVendedorOnlineActivity activity3;
    /**
     * Passed unchanged to the ActivationTask started after a successful run.
     */
    public final String message;

    public ClearDataTask(AtivarCodVendedorOnlineActivity activity2, Activity appCompatActivity, List list, String icon) {
        super(appCompatActivity, list);
        this.activity3 = activity2;
        this.message = icon;
    }

    @Override
    public void onPostExecute(Object booleanResult) {
        Boolean result = (Boolean) booleanResult;
        if (this.activity3.progressDialog != null && this.activity3.progressDialog.isShowing()) {
            this.activity3.progressDialog.hide();
        }
        if (result) {
            AppUtils.showMessage(this.activity3, VMApp.getResourceString(R.string.processo_finalizado_com_sucesso));
            AtivarCodVendedorOnlineActivity activity = this.activity3;
            String icon = this.message;
            new ActivationTask(activity, (Activity) activity, icon).execute();
        } else {
            AppUtils.showMessage(this.activity3, VMApp.getResourceString(R.string.nao_foi_possivel_finalizar_a_operacao));
        }
        super.onPostExecute(result);
    }

    @Override
    public void onPreExecute() {
        // The dialog lives on the activity, so later runs reuse the same instance instead of
        // building a new one.
        if (this.activity3.progressDialog == null) {
            this.activity3.progressDialog = new ProgressDialog(this.activity3);
            this.activity3.progressDialog.setMessage("Excluindo dados...");
            this.activity3.progressDialog.setIndeterminate(true);
        }
        this.activity3.progressDialog.show();
        super.onPreExecute();
    }
}
