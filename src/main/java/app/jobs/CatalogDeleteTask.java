/*
 * Deletes the current agent group's catalog on the server without blocking the main thread, with a
 * non-cancelable progress dialog shown for the whole run. onPreExecute opens the dialog.
 * doInBackground builds the request from the token and the session document's agentGroupId, and
 * records an error text on failure. onPostExecute closes the dialog and reads the Boolean result
 * to choose a success or failure message.
 */
package app.jobs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.DocumentRepository;

import org.json.JSONObject;

public final class CatalogDeleteTask extends AsyncTask {

    /**
     * Created only in onPreExecute and dismissed in onPostExecute, so the task must be started
     * through execute for the dialog to exist when it is dismissed.
     */
    public ProgressDialog progressDialog;

    public final Activity activity;
    /**
     * Written only on the failure paths of doInBackground and appended after the fixed failure
     * text in onPostExecute; it stays empty on success.
     */
    public String errorMessage = "";
    public final String token;
    public final DocumentRepository session;

    public CatalogDeleteTask(Activity activity, String token, DocumentRepository session) {
        this.activity = activity;
        this.token = token;
        this.session = session;
    }

    @Override
    public Object doInBackground(Object[] arr) {

        Uri.Builder uriBuilder = ApiClient.baseUriBuilder();
        uriBuilder.appendPath("catalogos");
        uriBuilder.appendPath("catalogo-excluir-ag");
        uriBuilder.appendQueryParameter("token", token);
        uriBuilder.appendQueryParameter("idag", String.valueOf(session.getDocument().agentGroupId));

        JSONObject response = new ApiClient().getJson(uriBuilder.build().toString());
        // A null response and a response whose success flag is false or missing both return false;
        // only the second takes its error text from the server message.
        if (response == null) {
            errorMessage = "Erro no webservice; retorno de null.";
            return false;

        } else if (!response.optBoolean(ApiClient.KEY_SUCCESS)) {
            errorMessage = response.optString(ApiClient.KEY_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public void onPostExecute(Object ret) {

        progressDialog.dismiss();

        // The cast holds because every path of doInBackground returns a boxed Boolean.
        if ((Boolean) ret)
            AppUtils.showMessage(activity, "Processo finalizado com sucesso");
        else
            AppUtils.showMessage(activity, new StringBuilder("Não foi possível completar a operação.\r\n").append(errorMessage).toString());
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", VMApp.getResourceString(R.string.favor_aguarde));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

}
