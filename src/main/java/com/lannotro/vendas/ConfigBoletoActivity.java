package com.lannotro.vendas;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.util.AppUtils;

import java.util.List;

/**
 * Saves the boleto token into the payment method table.
 */
public class ConfigBoletoActivity extends AppCompatActivity {
	
	public EditText tokenField;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_boleto_activity);
		tokenField = (EditText) findViewById(R.id.edt_token);
	}
	
	public void clickSalvar(View btn) {
		String token = tokenField.getText().toString().trim();
		// Because of trim() above, a token made only of whitespace is also rejected here.
		if (token.equals("")){
			tokenField.setError("Token inválido");
			tokenField.requestFocus();
			return;
		}
		
		DatabaseHelper dbh = DatabaseHelper.getInstance(this);
		List<PaymentMethod> metodos = dbh.listFormasCobrancaComTipo();
		
		PaymentMethod forma = null;
		
		// Salvar Token como forma do tipo Boleto Bancário:
		// Caso Não tenha forma de cobrança salva, será criada uma forma do
		// Tipo Boleto Bancário, passando o token como argumento.
		if (metodos.size() == 0) {
			// No method exists yet, so create one of reference BOLBAN that carries the token in
			// category.
			forma = new PaymentMethod();
			forma.id = Long.valueOf(0);
			forma.description = "BOLETO ONLINE";
			forma.userId = AppUtils.getConfig(this).customerId;
			forma.reference = "BOLBAN";
			forma.syncId = "B";
			forma.category = token;
			forma.active = "S";
		}
		
		// Se houver uma forma de cobrança, será substituido seu token.
		if (metodos.size() == 1) {
			forma = metodos.get(0);
			forma.category = token;
		}
		
		// Se forma for null, aborta método e não salva nada
		if (forma == null) return;
		
		dbh.saveFormaCobranca(forma);
		AppUtils.showMessage(this, String.format("Pronto! ao gerar o título deve utiliar a forma de cobrança '%s'.", forma.description.toUpperCase()));
	}
}
