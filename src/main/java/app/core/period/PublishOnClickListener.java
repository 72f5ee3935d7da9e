/*
 * Dialog button handler that starts a CatalogDeleteTask only when the "#tmp_ambiente" preference
 * is "0" and both identifying values are non-empty; otherwise it shows a message. The dialog is
 * dismissed after either branch.
 */
package app.core.period;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lannotro.vendas.finan.FinanView55Online;

import app.sales.db.AppConfig;
import app.sms.ApiClient;
import app.jobs.CatalogDeleteTask;
import app.util.AppUtils;
import app.util.DocumentRepository;

public class PublishOnClickListener implements DialogInterface.OnClickListener {

    public final FinanView55Online view;
    public final Context context;

    public PublishOnClickListener(FinanView55Online view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = (Activity) context;
        DocumentRepository cloudCredentials = view.sessionState;
        String token = ApiClient.apiKey;
        // A missing preference defaults to "1", so the process is cancelled unless the preference
        // has been set to "0".
        if(!AppUtils.getAppPrefWithDefault("#tmp_ambiente","1").equals("0")){
            AppUtils.showMessage(activity, "Por segurança este processo so pode ser usado em ambiente local. Processo cancelado.");
        } else {
            // Both values switch on hasAgent: an agent document takes city and stateCode from the
            // invoice, and any other document takes phone and document from the current AppConfig.
            String uid = cloudCredentials.getDocument().hasAgent() ? cloudCredentials.getInvoice().city : AppConfig.current().phone;

            String macAddress = cloudCredentials.getDocument().hasAgent() ? cloudCredentials.getInvoice().stateCode : AppConfig.current().document;


            // If either value is empty, no task starts and a message is shown whose wording again
            // depends on hasAgent; a null value throws NullPointerException here.
            if(uid.length()!=0&&macAddress.length()!=0) {
                CatalogDeleteTask sync = new CatalogDeleteTask(activity, macAddress,cloudCredentials);
                sync.execute();

            } else {
                AppUtils.showMessage(activity, cloudCredentials.getDocument().hasAgent() ? "Não existe uid/token do vendedor logado publicar; verifique com o suporte." : "Não existe uid/token para publicar; acesse o menu Minha conta para atualizar.");
            }
        }
        dialog.dismiss();
    }
}
