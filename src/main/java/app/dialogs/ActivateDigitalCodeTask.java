/*
 * Checks a digital code locally, sends part of it to the server, and stores the returned license
 * when the reply status is OK. The constructor stores the context and code. onPreExecute then
 * shows a blocking progress dialog on the UI thread before doInBackground runs. doInBackground
 * returns true only after the license is saved. Every other path returns false, and each
 * validation or server rejection first fills errorMessage with a localized reason.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import org.json.JSONObject;

import app.sms.ApiClient;
import app.listener.NetworkUtils;
import app.util.AppUtils2;
import app.util.FinanceQueries;

/**
 * AsyncTask para ativar o Código Digital
 */
public class ActivateDigitalCodeTask extends AsyncTask<String, String, Boolean>
{

    public ProgressDialog progressDialog;

    public String digitalCode = "";
    /**
     * Set to a localized reason before each validation, network or activation failure returns
     * false.
     */
    public String errorMessage = "";

    public Context context;

    public ActivateDigitalCodeTask(Context c, String digitalCode)
    {
        this.context = c;
        this.digitalCode = digitalCode;
    }

    @Override public void onPreExecute()
    {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);

        // With both flags off, neither an outside touch nor the back key closes the dialog, so it
        // stays up until dismiss is called.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.favor_aguarde));
        progressDialog.show();
    }

    @Override
    public Boolean doInBackground(String... strings)
    {

        try
        {

            // Valida o Código Digital
            if (TextUtils.isEmpty(digitalCode))
            {
                errorMessage = VMApp.getResString(R.string.codigo_digital_invalido);
                return false;
            }

            // Shorter codes are rejected before any substring call, so every index from 0 to 8
            // used below exists.
            if (digitalCode.length() < 10)
            {
                errorMessage = VMApp.getResString(R.string.codigo_digital_invalido);
                return false;
            }

            // Valida o Código Digital
            String validation = digitalCode.substring(1, 2) + digitalCode.substring(3, 4) + digitalCode.substring(5, 6) + digitalCode.substring(7, 8);
            // The characters at indices 1, 3, 5 and 7 must match the fixed check string; they are
            // not sent to the server.
            if (!"2020".equals(validation))
            {
                errorMessage = VMApp.getResString(R.string.codigo_digital_invalido);
                return false;
            }

            // Connectivity is checked only after the local format checks, so a badly formed code
            // gets the format error even when offline.
            if (!NetworkUtils.isOnline())
            {
                errorMessage = context.getString(R.string.problemas_na_conexao_de_internet);
                return false;
            }

            // Ativa o Código Digital
            final String cod =
                digitalCode.substring(0, 1) + digitalCode.substring(2, 3) +
                digitalCode.substring(4, 5) + digitalCode.substring(6, 7) + digitalCode.substring(8);

            // cod keeps the characters at indices 0, 2, 4 and 6 plus everything from index 8 on,
            // so a 12-character input gives an 8-character cod.
            JSONObject result = new ApiClient().activate(cod);

            // Código Digital válido
            if (AppUtils2.optString(result, ApiClient.STATUS_KEY).equals(ApiClient.STATUS_OK))
            {
                // The whole JSON reply is passed on to be stored, and true is returned only after
                // that call returns.
                FinanceQueries.saveLicense(result);
                return true;
            }

            // Mensagem genérica
            errorMessage = VMApp.getResString(R.string.nao_foi_possivel_ativar_codigo_digital);

        }
        catch (Exception e)
        {
            // any failure counts as not activated
        }

        // Reached after the generic activation error or after any exception.
        return false;
    }



}
