/*
 * Async task that checks the active profile's license online, then copies per-user sid values from
 * the server's login data into the local database. onPreExecute shows a wait dialog that cannot be
 * dismissed by the user. doInBackground validates the license and stores the returned uid and
 * token on the profile. It then fetches the login JSON using the active profile's uid and token.
 * For each entry of info.ats it makes sure a usuarios row exists, then sets that user's two sids.
 * It returns true on success, or false with the exception message kept in error.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lannotro.vendas.global.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sms.ApiClient;
import app.util.AppUtils;

@SuppressWarnings("deprecation")
@Deprecated
public class OnlineSyncTask extends AsyncTask<Void, Object, Boolean> {
	
	public ProgressDialog progressDialog;
	public Context context;
	public List<Customer> perfis;
	public ApiClient apiClient;
	public String error = "";
	
	public OnlineSyncTask(Context context) {
		this.context = context;
	}
	
	/**
	 * Throws with a user-facing message if the check returns nothing, reports vencido as S, or
	 * lacks a uid or token. Otherwise it saves uid, token and tipo on the local profile.
	 */
	public final void validateLicense() throws Exception {
		
		Profile perfil = AppUtils.getActiveBalanceRecord();
		ApiClient mClient = new ApiClient();
		
		JSONObject resVerificaLicenca = mClient.checkLicense(perfil.uid);
		if (resVerificaLicenca == null) {
			throw new Exception("Não foi possível verificar a licença.");
		}
		else {
			// licença expirada
			if (resVerificaLicenca.optString("vencido").equals("S"))
				throw new Exception("A licença expirada não tem permissão para acessar a versão online.");
			// obter uid e token
			else {
				// An empty or missing uid or token is rejected before anything is written to the
				// database.
				if (resVerificaLicenca.optString("uid", "").equals("") || resVerificaLicenca.optString("token", "").equals("")) {
					throw new Exception("Não foi possível identificar uid/token.");
				}
			
				DatabaseHelper db = DatabaseHelper.getInstance(context);
				db.updatePerfilAuth(perfil.localId, resVerificaLicenca.optString("uid", ""), resVerificaLicenca.optString("token", ""), resVerificaLicenca.optString("tipo", ""));
			}
		}
		
	}
	
	
	@Override
	public Boolean doInBackground(Void... params) {
		
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		// This runs before the try block, so an error here is outside the handling that sets
		// error.
		perfis = db.listUsers();
		
		try {
			apiClient = new ApiClient();
			
			int val = AppUtils.highlightColor;
			validateLicense();
			
			// obter dados do login
			ApiClient mClient = this.apiClient;
			Profile activePerfil = AppUtils.getActiveProfile();
			
			// Produces the logins path on the base URI, with the active profile's uid and token as
			// query parameters.
			String urlWeb = ApiClient.baseUriBuilder()
					.appendPath("logins")
					.appendQueryParameter("uid", activePerfil.uid)
					.appendQueryParameter("token", activePerfil.token)
					.build().toString();
			
			JSONObject jnLogin = mClient.getJson(urlWeb);
			
			// optBoolean defaults to true, so a response without an error field also counts as a
			// failure.
			if (jnLogin == null || jnLogin.optBoolean("error", true)) {
				throw new Exception("Não foi possivel verificar os dados.");
			}
			
			if (jnLogin.optBoolean("error", true)) {
				throw new Exception("Não foi possivel verificar informações de login.");
			}
			
			// getJSONObject and getJSONArray throw if info or ats is missing; that lands in the
			// catch, and the task returns false.
			JSONArray atVendas = jnLogin
					.getJSONObject("info")
					.getJSONArray("ats");
			
			if (atVendas.length() > 0) {
				
				for (int i = 0; i < atVendas.length(); i++) {
					
					JSONObject at = atVendas.getJSONObject(i);
					
					long idusuario = at.optLong("idusuario");
					
					Customer usuarioDb = db.getUsuario(idusuario);
					
					// An unknown user first gets a row under db.profileId with blank names, so it
					// exists locally before its sids are set.
					if (usuarioDb == null) {
						SQLiteDatabase writableDatabase = db.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("idperfil", db.profileId);
						values.put("idusuario", idusuario);
						values.put("nome", "");
						values.put("nome_usu", "");
						writableDatabase.insert("usuarios", null, values);
					}
					
					// optString yields an empty string for a missing sidag or sidat.
					db.setUserSids(
							idusuario, 
							at.optString("sidag"), 
							at.optString("sidat"));
				}
				
			}
			
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			// error keeps the message for whoever reads the task afterwards, and the result
			// becomes false.
			error = e.getMessage();
		}
		
		return false;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		// Neither back nor outside taps close the dialog; it stays until it is dismissed in code.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getString(R.string.favor_aguarde));
		progressDialog.show();
		
	}

}
