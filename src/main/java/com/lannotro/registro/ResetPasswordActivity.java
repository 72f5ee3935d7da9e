/*
 * Screen for recovering an account by e-mail. It takes the address from the "email" extra (empty
 * if absent), shows a notice with that address highlighted, and starts RecoverLicenseTask with it
 * when the send button is pressed.
 */
package com.lannotro.registro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.util.AppUtils;
import app.dialogs.RecoverLicenseTask;

public class ResetPasswordActivity extends AppCompatActivity {

	public String email = "";
	public View messageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_registro);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("email")) {
			email = extras.getString("email", "");
		}

		View sendButton = findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the address captured in onCreate; nothing on this screen lets the user
				// change it.
				new RecoverLicenseTask(ResetPasswordActivity.this, email).execute();
			}
		});

		TextView noticeText = findViewById(R.id.tv_reset_notice);
		String raw = String.format(VMApp.resString(R.string.enviaremos_uma_mensagem_ao_e_mail_s_favor_de_seguir_as_instrucoes_da_mensagem), email);
		// Every occurrence of the address in the formatted notice is coloured with the warning
		// colour.
		noticeText.setText(AppUtils.highlightMatches(raw, email, AppUtils.warningColor));

		messageLayout = findViewById(R.id.ll_show_msg);
	}
}
