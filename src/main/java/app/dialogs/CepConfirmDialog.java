/*
 * Builds a confirmation dialog for a postal code (CEP), shows the code formatted, and starts a web
 * lookup that fills the address fields from the JSON reply. The constructor only configures the
 * builder, so showing the dialog is left to whoever holds the builder field. On OK, the five
 * address texts go to the listener, including any edits the user made. On Cancel, the dialog
 * closes with no callback. The lookup runs as an inner AsyncTask that writes straight into the
 * outer class's label and fields.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.listener.EmailFieldsListener;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.vendas.global.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CepConfirmDialog {
	
	public final Activity activity;
	public final AlertDialog.Builder builder;
    public TextView notFoundLabel;
    public EditText cepField;
    public EditText addressField;
    public EditText neighborhoodField;
    public EditText complementField;
    public EditText cityField;
    public EditText stateField;
	
	public CepConfirmDialog(final Activity context, String cep, final EmailFieldsListener listener) {
		activity = context;
		builder = new AlertDialog.Builder(context);
		View view = context.getLayoutInflater().inflate(R.layout.confirma_cep_activity, null);
		builder.setView(view);
		
		notFoundLabel = (TextView) view.findViewById(R.id.lbl_conf_cep_sem_dados);
		cepField = (EditText) view.findViewById(R.id.txt_conf_cep_cep);
		// The code must have at least 8 characters, or substring throws
		// StringIndexOutOfBoundsException. For example, "01310100" displays as "01.310-100".
		// Characters are taken by position, so a code that already contains punctuation is sliced
		// as it stands.
		cepField.setText(String.format("%s.%s-%s", cep.substring(0, 2), cep.substring(2, 5), cep.substring(5, 8)));
		addressField = (EditText) view.findViewById(R.id.txt_conf_cep_ende);
		neighborhoodField = (EditText) view.findViewById(R.id.txt_conf_cep_bairro);
		complementField = (EditText) view.findViewById(R.id.txt_conf_cep_complem);
		cityField = (EditText) view.findViewById(R.id.txt_conf_cep_cidade);
		stateField = (EditText) view.findViewById(R.id.txt_conf_cep_uf);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onFieldsChanged(addressField.getText().toString(),
												neighborhoodField.getText().toString(),
												complementField.getText().toString(),
												cityField.getText().toString(),
												stateField.getText().toString());
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		
		// The task starts in the constructor, so its progress dialog appears over the activity
		// right away, even before the builder is shown.
		new CepLookupTask(context, cep).execute();
	}
	
	/**
	 * The class is non-static so its callbacks can reach the outer dialog's label and fields.
	 */
	public class CepLookupTask extends AsyncTask<Void, Void, Void> {

		public ProgressDialog progress;
		public Context context;
		public String cep;
		public JSONObject result;
		
		public CepLookupTask(Context context, String cep) {
			this.context = context;
			this.cep = cep;
		}
		
		@Override
		protected void onPreExecute() {
			//Ocultar o label de CEP sem registro
			notFoundLabel.setVisibility(View.GONE);
			
			// The progress dialog is shown on the activity, not on the address dialog, and it
			// stays up until onPostExecute dismisses it.
			progress = ProgressDialog.show(activity, "", activity.getString(R.string.favor_aguarde));
		}

		@Override
		protected Void doInBackground(Void... aParams) {
			// Any exception in building the URL or fetching the reply leaves result null.
			// onPostExecute then reports that as a code with no data.
			try {
				String cepOnlyNumeric = AppUtils.keepDigits(cep);
				// The request path is base URI + "ws" + the code + "json".
				String url = ApiClient.baseUriBuilder().appendPath("ws").
						appendPath(cepOnlyNumeric).appendPath("json").build().toString(); 
										
				ApiClient client = new ApiClient();
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.121 Safari/535.2");
				result = client.getJson(url, 5000, headers);
			}
			catch (Exception e) {
				e.toString();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aResult) {
			if (context != null) {
				if (progress.isShowing()) {
					progress.dismiss();
				}	
				
				//Tratar os retornos nulos
				if(result == null) {
					// The field texts stay unchanged in both failure cases, whether the reply is
					// null or flagged "erro". The label tells the user to fill them in by hand.
					notFoundLabel.setVisibility(View.VISIBLE);
				} else if(result.optBoolean("erro", false)) {
            		notFoundLabel.setVisibility(View.VISIBLE);
				} else {
					// Each field takes the matching key of the reply. The form stays editable, so
					// the user can correct values before pressing OK.
					addressField.setText(AppUtils2.toStringOrEmpty(result.opt("logradouro")));
					neighborhoodField.setText(AppUtils2.toStringOrEmpty(result.opt("bairro")));
					complementField.setText(AppUtils2.toStringOrEmpty(result.opt("complemento")));
					cityField.setText(AppUtils2.toStringOrEmpty(result.opt("localidade")));
					stateField.setText(AppUtils2.toStringOrEmpty(result.opt("uf")));
				}
			}
		}
		
	}

}
