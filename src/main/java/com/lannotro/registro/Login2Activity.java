/*
 * Login screen that checks the typed e-mail and password and then hands them to
 * LoginValidationTask. The static helpers read or reset the logged-in flag kept in
 * AppConfig.current(), and MyAccountActivity and RegisterActivity call them too. onCreate wires
 * the show/hide password toggle, the forgot-password link, the login button and the register link,
 * then prefills both fields from the stored config when one exists.
 */
package com.lannotro.registro;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.CustomEditText;
import com.lannotro.vendas.dlg.EmailAutoText;
import com.lannotro.vendas.global.R;

import app.licensing.LoginValidationTask;
import app.sms.ApiClient;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

public class Login2Activity extends AppCompatActivity {

	/**
	 * Set in onCreate and read by the click listeners each time one fires, so the values checked
	 * and sent are the ones on screen at the moment of the click.
	 */
	public EmailAutoText emailField;
	public CustomEditText passwordField;
	/**
	 * Tracks whether the password is shown in plain text; it starts false to match the masked
	 * field the layout shows.
	 */
	public boolean passwordVisible = false;
	/**
	 * True when the launching intent carried an action.
	 */
	public boolean launchedWithAction = false;

	public static boolean isLoggedOut() {
		return !isLoggedIn();
	}

	/**
	 * Swaps the password field between masked and plain text using the current flag, then flips
	 * the flag. Both the icon and the text label call this, so either one toggles the same state.
	 */
	public static void togglePasswordVisibility(Login2Activity loginActivity) {
		if (loginActivity.passwordVisible) {
			loginActivity.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			loginActivity.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// Puts the cursor at the end of the text so typing carries on from there after the display
		// mode changes.
		loginActivity.passwordField.setSelection(loginActivity.passwordField.getText().length());
		loginActivity.passwordVisible = !loginActivity.passwordVisible;
	}

	public static boolean isLoggedIn() {
		// The login state is the literal "S" in linkCode. logout writes "N", so any value other
		// than "S" counts as logged out.
		return AppConfig.current().linkCode.equals("S");
	}

	/**
	 * Accepts a string of at least six characters made only of letters, digits or '*', since '*'
	 * is a literal inside both classes. For example, "abc123" loses its letters, leaving "123",
	 * then its digits, leaving "" and true. "abc12!" is left with "!" and returns false. "abc12"
	 * fails the length check first.
	 */
	public static boolean isValidPassword(String str) {
		if (str.length() < 6) { return false; }
		return str.replaceAll("[*a-zA-Z]", "").replaceAll("[*0-9]", "").length() == 0;
	}

	public static void logout() {
		DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
		AppConfig config = AppConfig.current();
		// "N" makes isLoggedIn false. The licence type is reset to "F" at the same time, so the
		// stored config never keeps a paid type after logout.
		config.linkCode = "N";
		config.licenseType = "F";
		db.saveConfig(config);
		// saveConfig stores the login fields only; the licence type goes through updateMyConfig.
		db.updateMyConfig(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_registro);
		if (getWindow() != null) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		// Kept only as a flag. It reports whether this screen was opened with an intent action
		// rather than by a plain launch.
		this.launchedWithAction = getIntent().getAction() != null;
		TextView txtAmbiente = findViewById(R.id.txt_ambiente);
		this.emailField = findViewById(R.id.txt_login_email);
		this.passwordField = findViewById(R.id.txt_login_password);
		View imgShowHidePassword = findViewById(R.id.img_show_hide_password);
		View txtShowHidePassword = findViewById(R.id.txt_show_hide_password);
		View txtForgotPassword = findViewById(R.id.txt_login_forgot_password);
		View btnLogin = findViewById(R.id.btn_login);
		TextView txtRegisterButton = findViewById(R.id.txt_register);

		imgShowHidePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View imgView) { togglePasswordVisibility(Login2Activity.this); }
		});
		txtShowHidePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View txtView) { togglePasswordVisibility(Login2Activity.this); }
		});

		// The environment label is still filled in although the view stays hidden.
		txtAmbiente.setVisibility(View.GONE);
		txtAmbiente.setText(ApiClient.environmentLabel());

		txtForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset screen needs a usable address, because it is passed on as the "email"
				// extra that ResetPasswordActivity reads.
				if (!AppUtils.isValidEmail(emailField.getText().toString())) {
					Toast.makeText(Login2Activity.this, VMApp.resString(R.string.e_mail_invalido1), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it = new Intent(getApplicationContext(), ResetPasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("email", emailField.getText().toString());
				it.putExtras(bundle);
				startActivity(it);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, so the password rule is
				// only checked once the e-mail is valid. The network login runs only when both
				// checks pass.
				if (!AppUtils.isValidEmail(emailField.getText().toString())) {
					Toast.makeText(Login2Activity.this, VMApp.resString(R.string.e_mail_invalido1), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isValidPassword(passwordField.getText().toString())) {
					Toast.makeText(Login2Activity.this, VMApp.resString(R.string.senha_invalida_minimo_de_6_letras_ou_numeros), Toast.LENGTH_SHORT).show();
					return;
				}
				new LoginValidationTask(Login2Activity.this, Login2Activity.this, emailField.getText().toString(), passwordField.getText().toString()).execute();
			}
		});

		txtRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(it);
				// Finishing here takes the login screen off the back stack, so pressing back on
				// the register screen does not return to it.
				finish();
			}
		});

		AppConfig config = AppConfig.current();
		// With no stored config, both fields stay empty.
		if (config != null) {
			this.emailField.setText(config.deviceId);
			this.emailField.dismissDropDown();
			this.passwordField.setText(config.email);
		}
	}
}
