/*
 * Edits a payment method and picks one billing option through four radio buttons, storing the
 * option as "", "P", "B" or "A" along with its credentials. onCreate reads the "idcobranca" extra,
 * wires the views, and starts LoadPaymentFormTask on a background thread with this activity. The
 * save menu validates the chosen option, rejects a reference already used by another method of the
 * same user, copies the fields into formaCobranca, stores it, updates its revision and returns
 * RESULT_OK to the caller.
 */
package com.lannotro.vendas.drawer;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.ui.SimNaoAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.LabelValue;
import app.sales.db.PaymentMethod;
import app.report.LoadPaymentFormTask;
import app.util.AppUtils;

public class HomeFormaCobEdicaoActivity extends AppCompatActivity {

	/**
	 * Id taken from the "idcobranca" extra; it stays 0 when the extra is absent.
	 */
	public long idCobranca = 0;

	/**
	 * The save action reads and writes this object at once, so it has to be assigned before
	 * saving.
	 */
	public PaymentMethod formaCobranca;	
	public RadioButton rbNoBoleto;
	public RadioButton rbPagSeguro;
	public RadioButton rbBoletoFacil;
	public RadioButton rbBoletoAsaas;
	
	public View pagSeguroLayout;
	public View boletoFacilLayout;
	public View boletoAsaasLayout;
	
	public EditText txtFormaRef;
	public EditText txtFormaDesc;
	public Spinner cmbStatus;
	public EditText txtPagSeguroEmail;
	public EditText txtPagSeguroToken;
	public EditText txtBoletoFacilToken;
	public EditText txtBoletoAsaasToken;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_forma_cob_edicao_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("idcobranca")) 
				idCobranca = bundle.getLong("idcobranca", 0);
		}
		
		View llConfigBoletos = findViewById(R.id.llConfigBoletos);
		VMApp app = VMApp.instance;
		// The billing configuration block is always hidden here.
		llConfigBoletos.setVisibility(View.GONE);
		
		pagSeguroLayout = findViewById(R.id.ll_pagseguro);
		boletoFacilLayout = findViewById(R.id.ll_boletofacil);
		boletoAsaasLayout = findViewById(R.id.ll_boleto_asaas);
		
		rbNoBoleto = (RadioButton) findViewById(R.id.rb_sem_boleto);
		rbPagSeguro = (RadioButton) findViewById(R.id.rb_pagseguro);
		rbBoletoFacil = (RadioButton) findViewById(R.id.rb_boleto_facil);
		rbBoletoAsaas = (RadioButton) findViewById(R.id.rb_boleto_asaas);
		
		txtFormaRef = (EditText) findViewById(R.id.txt_forma_cob_refer);
		txtFormaDesc = (EditText) findViewById(R.id.txt_edicao_desc);
		
		cmbStatus = (Spinner) findViewById(R.id.cmbAtivo);
		// Each entry is a LabelValue, and on save its key becomes the method's active flag.
		cmbStatus.setAdapter(new SimNaoAdapter(this, 0));
		
		txtPagSeguroEmail = (EditText) findViewById(R.id.txt_pag_seguro_email);
		txtPagSeguroToken = (EditText) findViewById(R.id.txt_pag_seguro_token);
		txtBoletoFacilToken = (EditText) findViewById(R.id.txt_boletofacil_token);
		txtBoletoAsaasToken = (EditText) findViewById(R.id.txt_boleto_asaas_token);
		
		// The four buttons share one listener, which maps each button to its option code.
		rbNoBoleto.setOnCheckedChangeListener(checkedListener);
		rbPagSeguro.setOnCheckedChangeListener(checkedListener);
		rbBoletoFacil.setOnCheckedChangeListener(checkedListener);
		rbBoletoAsaas.setOnCheckedChangeListener(checkedListener);
		
		Thread t = new Thread(new LoadPaymentFormTask(this));
	    t.start();
	}

	/**
	 * "" hides all three credential panels. "P", "B" and "A" each show exactly one panel, and any
	 * other code leaves visibility unchanged.
	 */
	public void showBoletoFields(String tipoBoleto)
	{
		switch(tipoBoleto)
		{
			case "":
				pagSeguroLayout.setVisibility(View.GONE);
				boletoFacilLayout.setVisibility(View.GONE);
				boletoAsaasLayout.setVisibility(View.GONE);
				break;
			case "B":
				pagSeguroLayout.setVisibility(View.GONE);
				boletoFacilLayout.setVisibility(View.VISIBLE);
				boletoAsaasLayout.setVisibility(View.GONE);
				break;
			case "A":
				pagSeguroLayout.setVisibility(View.GONE);
				boletoFacilLayout.setVisibility(View.GONE);
				boletoAsaasLayout.setVisibility(View.VISIBLE);
				break;
			case "P":
				pagSeguroLayout.setVisibility(View.VISIBLE);
				boletoFacilLayout.setVisibility(View.GONE);
				boletoAsaasLayout.setVisibility(View.GONE);
				break;
		}
	}
	
	public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Only a button becoming checked reacts. The uncheck of the previously chosen button
			// is ignored, so the panels follow the new choice.
			if (isChecked)
			{
				if (buttonView == rbNoBoleto) showBoletoFields("");
				if (buttonView == rbPagSeguro) showBoletoFields("P");
				if (buttonView == rbBoletoFacil) showBoletoFields("B");
				if (buttonView == rbBoletoAsaas) showBoletoFields("A");
			}					
		}
	};
	
	/**
	 * menu superior
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_forma_cob_edicao, menu);
		return true;
	}

	/** 
	 * Manipulando seleção do menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_salvar_forma_cobranca) {
			// Checks run in order and only the first failure is reported. Returning true marks the
			// item as handled and keeps the screen open for correction.
			if (!rbNoBoleto.isChecked() && !rbPagSeguro.isChecked() &&
				!rbBoletoFacil.isChecked() && !rbBoletoAsaas.isChecked())
			{
				AppUtils.showMessage(this, VMApp.getResString(R.string.nehuma_opcao_de_boleto_definida));
				return true;				
			}
			else if (rbPagSeguro.isChecked() && 
					(txtPagSeguroEmail.getText().toString().length() == 0 ||
					 txtPagSeguroToken.getText().toString().length() == 0))
			{
				AppUtils.showMessage(this, VMApp.getResString(R.string.dados_da_conta_do_pagseguro_invalidos));
				return true;
			}
			else if (rbBoletoFacil.isChecked() && 
					 txtBoletoFacilToken.getText().toString().length() == 0)
			{
				AppUtils.showMessage(this, VMApp.getResString(R.string.dados_do_token_boletobancario_com_invalido));
				return true;
			}
			else if (rbBoletoAsaas.isChecked() &&
					txtBoletoAsaasToken.getText().toString().length() == 0)
			{
				AppUtils.showMessage(this, VMApp.getResString(R.string.dados_do_token_asaas_invalido));
				return true;
			}
			else
			{
				// The reference is copied first because the uniqueness query below reads it from
				// formaCobranca.
				formaCobranca.reference = txtFormaRef.getText().toString();
				
				DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
				long idcobranca = formaCobranca.id;
				String reference = formaCobranca.reference;
				
				SQLiteDatabase readableDatabase = db.getReadableDatabase();
				// Counts this user's methods with the same reference, ignoring case, other than
				// this record. For example, editing id 7 with "abc" while id 3 holds "ABC" gives
				// count 1 and blocks the save; id 7 itself is never counted. A new record (id 0)
				// is compared against all of them.
				Cursor cursor = readableDatabase.rawQuery(String.format(
						"SELECT count(%s) FROM %s where %s = %s and %s = ?  COLLATE NOCASE  and %s <> %s",
						          new Object[] {
								  "referencia",
								  "formas_cobrancas",
								  "idusuario",
								  db.userId,
								  "referencia",
								  "idcobranca",
								  idcobranca
				          }), new String[] { reference });
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				cursor.close();
				boolean jaCadastrada = count > 0;
				
				// verifica se uma das formas não está usando este código
				if (jaCadastrada) {
					AppUtils.showMessage(this, String.format(VMApp.getResString(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outra_forma_de_cobranca), formaCobranca.reference));
					
					return true;
				}
				
				// novo registro: define o id local
				if (formaCobranca.id == 0) {
					// Only new records get the logged user's id as localId.
					formaCobranca.localId = AppUtils.getLoggedUserId(this);
				}
				
				formaCobranca.description = txtFormaDesc.getText().toString();
				formaCobranca.active = ((LabelValue) cmbStatus.getSelectedItem()).key;
				
				if (rbNoBoleto.isChecked()) formaCobranca.syncId = "";
				else if (rbPagSeguro.isChecked()) formaCobranca.syncId = "P";
				else if (rbBoletoFacil.isChecked()) formaCobranca.syncId = "B";
				else if (rbBoletoAsaas.isChecked()) formaCobranca.syncId = "A";
				
				// All three credential fields are cleared first, so switching options leaves no
				// values from the previous one. The switch refills only the chosen option's
				// fields, and "" keeps all three empty.
				formaCobranca.category = "";
				formaCobranca.bankCode = "";
				formaCobranca.terms = "";
				
				switch (formaCobranca.syncId) {
					case "B": formaCobranca.category = txtBoletoFacilToken.getText().toString(); break;
					case "A": formaCobranca.category = txtBoletoAsaasToken.getText().toString(); break;
					case "P":
						formaCobranca.bankCode = txtPagSeguroEmail.getText().toString();
						formaCobranca.terms = txtPagSeguroToken.getText().toString();
						break;
					default:
						
				}
				
				db.saveFormaCobranca(formaCobranca);
				// Runs after the save and uses the id as it stands after saveFormaCobranca.
				db.updateRevision("formas_cobrancas", "idcobranca", formaCobranca.id);
								
				// retorna OK para a tela anterior
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				
				return true;
				
			}
		}
		
		// Other menu items are left to the default handling.
		return false;
	}
}
