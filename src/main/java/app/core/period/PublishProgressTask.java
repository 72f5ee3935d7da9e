/*
 * SellerValidationTask subclass whose completion step first closes the progress dialog. On error
 * code 0 it updates the session document's time and opens the area dialog; any other code shows
 * the task's resultMessage.
 */
package app.core.period;

import android.app.Activity;
import android.content.Context;

import com.lannotro.vendas.finan.FinanView55Online;

import app.jobs.SellerValidationTask;
import app.util.AppUtils;
import app.util.DocumentRepository;

public class PublishProgressTask  extends SellerValidationTask {
    public final DocumentRepository cloudSession;
    public final Context context2;

    public PublishProgressTask(FinanView55Online financeiroDashboard, Context context, DocumentRepository cloudCredentials, final DocumentRepository cloudSession, Context context2) {
        super(context, cloudCredentials);
        this.cloudSession = cloudSession;
        this.context2 = context2;
    }

    @Override
    public void onPostExecute(Integer errorCode) {
        if(progressDialog.isShowing())progressDialog.dismiss();
        if(errorCode == 0){
            // The document and the invoice id both come from the same cloudSession, so the update
            // pairs values from one session.
            cloudSession.updateDocumentTime(cloudSession.getDocument(), cloudSession.getInvoice().id);

            FinanView55Online.showAreaDialog(context2,true, cloudSession);

        }else {
            AppUtils.showMessage((Activity) context2,resultMessage);
        }
    }
}
