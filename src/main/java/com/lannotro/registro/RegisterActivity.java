/*
 * Registration screen that checks the terms box, the e-mail, the password match and the password
 * rule, then passes the e-mail and password to RegisterValidationTask. Extras can prefill the
 * e-mail and both password fields. Two links open the bundled terms and privacy pages in
 * WebViewActivity. RegisterTask is an AsyncTask that calls ApiClient.register and reports the
 * outcome as a numeric code.
 */
package com.lannotro.registro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.WebViewActivity;
import com.lannotro.vendas.dlg.CustomEditText;
import com.lannotro.vendas.dlg.EmailAutoText;
import com.lannotro.vendas.global.R;

import app.listener.NetworkUtils;
import app.util.FinanceQueries;
import app.licensing.RegisterValidationTask;
import app.sms.ApiClient;
import app.drawer.menu.ConfigFile;
import app.util.AppUtils;
import app.util.AppUtils2;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

	public EmailAutoText emailField;

	public CustomEditText passwordField;

	public CustomEditText confirmField;

	public CheckBox termsCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_register);
		this.emailField = findViewById(R.id.txt_login_email);
		this.passwordField = findViewById(R.id.txt_login_password);
		this.confirmField = findViewById(R.id.txt_login_password_confirm);
		View registerButton = findViewById(R.id.btn_register);
		View termsLink = findViewById(R.id.txt_termos_uso);
		View privacyLink = findViewById(R.id.txt_politica_priv);
		this.termsCheckBox = findViewById(R.id.chk_concordar);

		Bundle bundle = getIntent().getExtras();
		// The "nro_licenca" extra fills both the password and the confirmation, so a prefilled
		// pair already matches.
		if (bundle != null) {
			emailField.setText(bundle.getString("email", ""));
			passwordField.setText(bundle.getString("nro_licenca", ""));
			confirmField.setText(bundle.getString("nro_licenca", ""));
		}

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure: terms, then e-mail,
				// then match, then Login2Activity's password rule. Each failure shows a long toast
				// and sends nothing.
				if (!termsCheckBox.isChecked()) {
					Toast.makeText(RegisterActivity.this,
							VMApp.resString(R.string.e_necessario_ler_e_aceitar_os_termos_e_a_politica_de_privacidade),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!AppUtils.isValidEmail(emailField.getText().toString())) {
					Toast.makeText(RegisterActivity.this, VMApp.resString(R.string.e_mail_invalido1), Toast.LENGTH_LONG).show();
					return;
				}
				if (!getPassword().equals(confirmField.getText().toString())) {
					Toast.makeText(RegisterActivity.this,
							VMApp.resString(R.string.a_senha_e_a_confirmacao_da_senha_nao_sao_iguais),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!Login2Activity.isValidPassword(getPassword())) {
					Toast.makeText(RegisterActivity.this,
							VMApp.resString(R.string.senha_invalida_minimo_de_6_letras_ou_numeros),
							Toast.LENGTH_LONG).show();
					return;
				}
				new RegisterValidationTask(RegisterActivity.this, RegisterActivity.this,
						emailField.getText().toString(), getPassword()).execute();
			}
		});

		termsLink.setOnClickListener(this.termsClickListener);
		privacyLink.setOnClickListener(this.privacyClickListener);
	}

	public String getPassword() {
		return this.passwordField.getText().toString();
	}

	/**
	 * Both links open WebViewActivity on a local asset page passed in the "URL" extra.
	 */
	public View.OnClickListener termsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
			intent.putExtra("URL", "file:///android_asset/termos.html");
			startActivity(intent);
		}
	};

	public View.OnClickListener privacyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
			intent.putExtra("URL", "file:///android_asset/politica.html");
			startActivity(intent);
		}
	};

	/**
	 * Result codes: 0 success, 1 no network connection, 2 network without internet, 3 server error
	 * with its text in message, 4 no response, unknown status or any exception.
	 */
	public class RegisterTask extends AsyncTask<Void, Void, Integer> {

		public Context context;
		public String email = "";
		public String password = "";
		public String message = "";

		public ProgressDialog progressDialog;

		public RegisterTask(Context ctx, String email, String password) {
			this.context = ctx;
			this.email = email;
			this.password = password;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by touch or back, so it stays up until
			// dismissProgressDialog runs.
			this.progressDialog = new ProgressDialog(this.context);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setMessage(context.getString(R.string.favor_aguarde));
			this.progressDialog.show();
		}

		@Override
		public Integer doInBackground(Void... voids) {
			// Connectivity is checked before the request, and the cheaper connection test comes
			// first.
			if (!NetworkUtils.isConnected()) { return 1; }
			if (!NetworkUtils.isInternetAvailable()) { return 2; }
			try {
				// The config file is prepared before the request, because a successful reply
				// writes time_stamp_install into it.
				ConfigFile.ensureConfigFile();
				ConfigFile.loadConfig();

				JSONObject res = new ApiClient().register(email, password);
				if (res == null) {
					return 4;
				} else if (AppUtils2.optString(res, ApiClient.statusKey).equals(ApiClient.statusSuccess)) {
					// On success the reply is applied as the online licence before the install
					// timestamp is stored.
					FinanceQueries.applyOnlineLicense(res);

					ConfigFile.putValue("time_stamp_install", res.optString("time_stamp_install"));
					return 0;
				} else {
					if (AppUtils2.optString(res, ApiClient.statusKey).equals(ApiClient.statusError)) {
						message = res.optString(ApiClient.messageKey, "");
						return 3;
					} else {
						return 4;
					}
				}
			} catch (Exception e) {
				return 4;
			}
		}

		public void dismissProgressDialog(Integer result) {
			super.onPostExecute(result);
			// Dismisses only a dialog that is still showing.
			if (this.context != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		}
	}
}
