/*
 * Looks up a company by its CNPJ through the app's API in the background. onPreExecute shows a
 * wait dialog on the caller's context. doInBackground then builds the request URL from the
 * configured phone and document, fetches JSON and copies each known field into a CnpjResult.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.vendas.global.R;

import org.json.JSONObject;

import app.sales.db.AppConfig;
import app.sales.db.CnpjResult;
import app.sms.ApiClient;
import app.util.AppUtils2;

public class CnpjSearchTask extends AsyncTask<Void, Void, CnpjResult> {
    public ProgressDialog progress;
    public final String cnpj;
    public Context context;

    public CnpjSearchTask(Context context, String cnpj) {
        this.context = context;
        this.cnpj = cnpj;
    }

    @Override
    public void onPreExecute() {
        progress = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
    }

    /**
     * Returns a result object even on failure; any exception ends the copying, keeping the fields
     * already set and leaving the rest as CnpjResult initializes them.
     */
    @Override
    public CnpjResult doInBackground(Void... request) {
        // Preenche a resposta para a chamada
        CnpjResult response = new CnpjResult();
        try {
            final AppConfig config = AppConfig.current();
            // The path is consultacnpj followed by the CNPJ, and the uid and token query
            // parameters come from the current AppConfig's phone and document fields.
            String url = ApiClient.baseUriBuilder().appendPath("consultacnpj").appendPath(cnpj) //
                    .appendQueryParameter("uid", config.phone) //
                    .appendQueryParameter("token", config.document).build().toString();
            // json.opt returns null for a missing key, so an absent field reaches toStringOrEmpty
            // instead of raising an exception; a failing getJson skips every field.
            JSONObject json = new ApiClient().getJson(url, 10000, null);
            // Preenche a resposta
            response.status = AppUtils2.toStringOrEmpty(json.opt("status"));
            response.message = AppUtils2.toStringOrEmpty(json.opt("message"));
            response.cnpj = AppUtils2.toStringOrEmpty(json.opt("cnpj"));
            response.nome = AppUtils2.toStringOrEmpty(json.opt("nome"));
            response.fantasia = AppUtils2.toStringOrEmpty(json.opt("fantasia"));
            response.telefone = AppUtils2.toStringOrEmpty(json.opt("telefone"));
            response.situacao = AppUtils2.toStringOrEmpty(json.opt("situacao"));
            response.abertura = AppUtils2.toStringOrEmpty(json.opt("abertura"));
            response.email = AppUtils2.toStringOrEmpty(json.opt("email"));
            response.cep = AppUtils2.toStringOrEmpty(json.opt("cep"));
            response.bairro = AppUtils2.toStringOrEmpty(json.opt("bairro"));
            response.logradouro = AppUtils2.toStringOrEmpty(json.opt("logradouro"));
            response.numero = AppUtils2.toStringOrEmpty(json.opt("numero"));
            response.complemento = AppUtils2.toStringOrEmpty(json.opt("complemento"));
            response.municipio = AppUtils2.toStringOrEmpty(json.opt("municipio"));
            response.uf = AppUtils2.toStringOrEmpty(json.opt("uf"));
        } catch (Exception e) {
        }
        return response;
    }
}
