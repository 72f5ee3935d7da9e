/*
 * Asks the server to email the licenses registered to an address, showing a progress dialog
 * meanwhile. doInBackground returns a status code. 0 means success, 1 no connection, 2 server
 * unreachable, 3 no usable answer or a server error, and 4 any other status. onPostExecute then
 * closes the progress dialog and shows the matching message. The error text from the server is
 * kept in licenseInfo between the two steps.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.listener.NetworkUtils;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FileConstants;
import app.util.AppUtils2;

public class RecoverLicenseTask extends AsyncTask<Void, Void, Integer> {
	public ProgressDialog progressDialog;
	public Context context;
	public String email = "";
	public String licenseInfo = "";
	
	public RecoverLicenseTask(Context context, String email)
	{
		this.context = context;
		this.email = email;
	}

	@Override
	public Integer doInBackground(Void... param) {
		// Connectivity is checked before reachability, so an offline device gets 1 and never 2.
		if(!NetworkUtils.isConnected()){
			return 1;
		}
		if(!NetworkUtils.isServerReachable()){
			return 2;
		}
		
		ApiClient apiClient = new ApiClient();
		HashMap<String, String> params = new HashMap<>();
		params.put("tag", "recuperar_licencas_por_email");
		params.put("email", email);
		params.put("app", "VM");
		JSONObject json = null;
		try {
			// A failed request or a body that isn't a JSON object leaves json null. That yields 3
			// while licenseInfo stays empty.
			String response = apiClient.post(ApiClient.baseUriBuilder().appendEncodedPath("usuarios/recuperar_licencas_por_email").build()
					.toString(), apiClient.buildPostData(params));
			json = new JSONObject(response);
		} catch (Exception e) {
			e.toString();
			int logLevel = AppUtils.logLevel;
			json = null;
		}
		if(json == null){
			return 3;
		}

		// An error status also yields 3, but it stores the server message in licenseInfo. That
		// message is added on its own line under the failure text.
		String status = AppUtils2.optString(json, ApiClient.statusKey);
		if(status.equals(ApiClient.statusOk)){
			return 0;
		}else if(status.equals(ApiClient.statusError)){
			licenseInfo = json.optString(ApiClient.messageKey, "");
			return 3;
		}else{
			return 4;
		}
	}
	
	@Override
	public void onPostExecute(Integer status) {
		// Each branch casts context to Activity. progressDialog was set in onPreExecute, which
		// runs before this.
		if(context != null)
		{
			progressDialog.dismiss();
			switch (status) {
				case 0:
					AppUtils.showMessage((Activity)context, VMApp.getStringResource(R.string.e_mail_enviado_com_sucesso_verifique_sua_caixa_e_entrada_de_e_mail_e_verifique_que_o_email_nao_tenha_sido_tratado_como_spam));
					break;
				case 1:
					AppUtils.showMessage((Activity)context, context.getString(R.string.problemas_na_conexao_de_internet));
					break;
				case 2:
					AppUtils.showMessage((Activity)context, context.getString(R.string.servico_temporariamente_indisponivel));
					break;
				case 3:
					AppUtils.showMessage((Activity)context, VMApp.getStringResource(R.string.nao_foi_possivel_verificar_a_licenca)+ FileConstants.LINE_SEPARATOR+licenseInfo);
					break;
				case 4:
					AppUtils.showMessage((Activity)context, VMApp.getStringResource(R.string.erro_r_ne_mail_nao_identificado_recuperar_licenca));
					break;
			}
		}
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// The dialog is created on the UI thread before doInBackground starts, and onPostExecute
		// dismisses it.
		progressDialog = ProgressDialog.show(context, "", VMApp.getStringResource(R.string.favor_aguarde));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

}
