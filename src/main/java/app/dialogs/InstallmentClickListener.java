/*
 * Opens the installment list for one company and, through InstallmentSelectListener, continues to
 * a receipt once payments are saved.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class InstallmentClickListener implements View.OnClickListener {

    public final Activity activity;
    public final long companyId;

    public InstallmentClickListener(CompanyHistDialog companyHistDialog, Activity activity, long companyId) {
        this.activity = activity;
        this.companyId = companyId;
    }

    @Override
    public void onClick(View view) {
        // The company id comes from the summary dialog's constructor argument; 0L and the empty
        // string are passed as fixed values.
        InstallmentPaymentDialog installmentPaymentDialog = new InstallmentPaymentDialog(activity, companyId, 0L, "");
        installmentPaymentDialog.dialog.setTitle(VMApp.resString(R.string.parcelas));
        installmentPaymentDialog.paymentListener = new InstallmentSelectListener(this);
        installmentPaymentDialog.dialog.show();
    }
}
