/*
 * Checks on a background thread whether the session seller's license is still valid, with a
 * non-cancellable progress dialog shown meanwhile. The result is an error code, with a message in
 * resultMessage. The code is 0 when the license is valid, the checker's own nonzero id when it
 * reports a problem, 3 when the seller is blocked, and 4 when the check throws.
 */
package app.jobs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.util.DocumentRepository;

public class SellerValidationTask extends AsyncTask<Void, Void, Integer> {

    public ProgressDialog progressDialog;
    public String resultMessage = "";
    public Context context;
    public DocumentRepository syncSession;

    public SellerValidationTask(Context context, DocumentRepository syncSession) {
        this.context = context;
        this.syncSession = syncSession;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.favor_aguarde));
        progressDialog.show();
    }

    @Override
    public Integer doInBackground(Void... params) {
        Context context = this.context;
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        int errorCode = 0;
        try {
            // The license check is keyed by the session seller's city value.
            SyncRecord item = CommonUtils.checkLicense(syncSession.getInvoice().city);
            errorCode = item.id;
            if (errorCode != 0) {
                resultMessage = item.code;
            }
            else if (item.data.isBlocked()) {
                // A blocked seller is saved with the blocked flag, so the state is also stored
                // locally.
                syncSession.getInvoice().blockedFlag = item.data.blockedFlag;
                db = DatabaseHelper.getInstanceFromApp();
                db.saveVendedor2(syncSession.getInvoice());
                errorCode = 3;
                resultMessage = VMApp.getFormattedString(R.string.vendedor_bloqueado, syncSession.getInvoice().displayLabel());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes code 4 with its message, which may be null.
            errorCode = 4;
            resultMessage = e.getMessage();
        }

        return errorCode;
    }

}
