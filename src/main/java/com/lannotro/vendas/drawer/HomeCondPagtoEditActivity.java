/*
 * Creates a payment term or edits an existing one, then saves it from the menu. onCreate loads the
 * term named by the "idcondpagto" extra, or builds a new one with the next code, and fills the
 * form. Fixed mode stores one day of the month repeated once per installment. Variable mode stores
 * the list of day offsets held by dueAdapter. The day, installments and add-due buttons share
 * showNumberPicker. Saving checks permissions, the surcharge and whether the reference is unique.
 * It then joins the days into a comma-separated string, saves the term, bumps its revision and
 * closes the screen.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.widget.calendar.NumberPickerDialog;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentTerm;
import app.sales.db.LabelValue;
import app.sales.db.Permissions;
import app.sales.db.Customer;
import app.sales.ui.DueDateAdapter;
import app.sales.ui.SimNaoAdapter;
import app.util.AppUtils;
import app.util.FileConstants;
import app.ui.AppHelpers;

import java.util.ArrayList;

/**
 * Edit a cond pagto
 */
public class HomeCondPagtoEditActivity extends AppCompatActivity {
	/**
	 * Owned by this screen: filled in onCreate and overwritten from the form on save.
	 */
	public PaymentTerm condPagto;
	public EditText referenceInput;
    
    public EditText descriptionInput;

    public EditText percentInput;

	public Spinner statusSpinner;
	
	public View fixedDueLayout, variableDueLayout;
	
	public RadioButton fixedDueRadio, variableDueRadio;
	
	public Button dayButton, installmentsButton;
	
	public DueDateAdapter dueAdapter;

	public ListView dueListView;

	public ImageButton addDueButton;
	
	/**
	 * Event handler
	 */
	public CompoundButton.OnCheckedChangeListener dueTypeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The listener fires for the radio being unchecked as well. Reacting only to the
			// checked one means the newly chosen mode decides which layout is visible.
			if (isChecked) {
				fixedDueLayout.setVisibility(buttonView == fixedDueRadio ? View.VISIBLE : View.GONE);
				variableDueLayout.setVisibility(buttonView == fixedDueRadio ? View.GONE : View.VISIBLE);
			}
		}
	};

	/**
	 * Shows a modal picker limited to min..max. The listener is called only on OK; Cancel does
	 * nothing. Because the dialog is not cancelable, back and outside taps cannot dismiss it.
	 */
	public void showNumberPicker(String msg, int min, int max, int value, final NumberValueListener listener) {
		AlertDialog.Builder dlgNumber = new AlertDialog.Builder(this);
		View numberView = getLayoutInflater().inflate(R.layout.activity_dialog_vencim_input_box, null);
		dlgNumber.setView(numberView);
		
		final NumberPickerDialog nbrNumber = numberView.findViewById(R.id.nbrNumber);
		nbrNumber.setValue(value);
		nbrNumber.setMinValue(min);
		nbrNumber.setMaxValue(max);
		dlgNumber.setTitle(msg)
			.setNegativeButton(android.R.string.cancel, null)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The listener is optional and is skipped when null.
					if (listener != null) listener.onValue(nbrNumber.getValue());
				}
			})
			.create();
		dlgNumber.show();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_edit_cond_pagto);

		// An id of 0, or no extra at all, means a new term is being created.
		long conditionId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey( "idcondpagto")) conditionId = extras.getLong( "idcondpagto", 0);
		final DatabaseHelper DB = DatabaseHelper.getInstance(this);
		if (conditionId == 0) {
			condPagto = new PaymentTerm();
			// A new term gets the next free code from the database, chosen according to whether
			// the customer has an agent.
			condPagto.reference = DB.peekPaymentCondCode(Customer.getInstance().hasAgent());
		}
		else {
			condPagto = DB.loadCondPagto(conditionId);
		}
		// An empty days string is turned into "0" so later splitting always yields at least one
		// entry.
		if (condPagto.days.isEmpty()) {
			condPagto.days = "0";
		}

		descriptionInput = findViewById(R.id.txt_edicao_desc);
        referenceInput = findViewById(R.id.txt_cond_pagto_edit_refer);
        percentInput = findViewById(R.id.txt_edicao_perc_acresc);
		statusSpinner = findViewById(R.id.cmbAtivo);

		descriptionInput.setText(condPagto.description);
		referenceInput.setText(condPagto.reference);
        percentInput.setText(String.valueOf(condPagto.surcharge));
		statusSpinner.setAdapter(new SimNaoAdapter(this, 0));
		// Position 0 is selected for active "S"; any other value selects position 1.
		statusSpinner.setSelection(condPagto.active.equals("S") ? 0 : 1);
		
		fixedDueLayout = findViewById(R.id.ll_venc_fixo);
		variableDueLayout = findViewById(R.id.ll_venc_variavel);
		
		fixedDueRadio = findViewById(R.id.rb_venc_fixo);
		variableDueRadio = findViewById(R.id.rb_venc_variavel);
		
		// The listener is attached before setChecked so the initial check already sets which
		// layout is visible.
		fixedDueRadio.setOnCheckedChangeListener(dueTypeListener);
		variableDueRadio.setOnCheckedChangeListener(dueTypeListener);
		
		fixedDueRadio.setChecked(condPagto.isFixed());
		variableDueRadio.setChecked(condPagto.isInstallment());
		
		dayButton = findViewById(R.id.btn_dia_fixo);
		dayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unreadable button text gives the default 5, while a parsed value out of range
				// becomes 1. For example, "abc" gives 5 and "40" gives 1.
				int value = 5;
				try {
					value = Integer.parseInt(dayButton.getText().toString());
					if (value < 1 || value > 31) value = 1;
				} 
				catch (Exception e) {
				}
				showNumberPicker(VMApp.resString(R.string.informe_o_dia_do_mes), 1, 31, value, new NumberValueListener() {
					@Override
					public void onValue(int value){
						dayButton.setText(String.valueOf(value));
					}
				});
			}
		});
		
		installmentsButton = findViewById(R.id.btn_qtde_parc);
		installmentsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unreadable text starts the picker at 1; the picker allows 1 to 60 installments.
				int value = 1;
				try {
					value = Integer.parseInt(installmentsButton.getText().toString());
				} 
				catch (Exception e) {
				}
				showNumberPicker(VMApp.resString(R.string.informe_as_parcelas), 1, 60, value, new NumberValueListener() {
					@Override
					public void onValue(int value) {
						installmentsButton.setText(String.valueOf(value));
					}
				});
			}
		});

		// Observing editing condition
		if (condPagto.termId != 0) {
			// For a saved term the first stored day goes on the day button and the entry count on
			// the installments button. For example, "10,10,10" shows day 10 with 3 installments.
			// Parse errors are ignored and the buttons keep their layout text.
			try {
				String[] dueDaysArray = condPagto.days.split(FileConstants.COMMA);
				dayButton.setText(dueDaysArray[0]);
				installmentsButton.setText(String.valueOf(dueDaysArray.length));
			}
			catch (Exception e) {
			}
		}
		
		// Adapter to set variable days
		dueListView = findViewById(R.id.lvVenc);
		
		addDueButton = findViewById(R.id.img_add_vencimento);
		addDueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker starts at the last offset in the list, or at 0 when the list is
				// empty, and allows 0 to 1800 days.
				int value = 0;
				try {
					if (dueAdapter.getCount() > 0) {
						value = (Integer) dueAdapter.getItem(dueAdapter.getCount() - 1);
					}
				} 
				catch (Exception e) {}
				
				showNumberPicker(VMApp.resString(R.string.dias_para_o_vencimento), 0, 1800, value, new NumberValueListener() {
					public void onValue(int value) {
						try {
							// The chosen offset is appended to the end of the adapter's list, and
							// the list view is redrawn.
							dueAdapter.dueDays.add(value);
							dueAdapter.notifyDataSetInvalidated();
						}
						catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		// A fixed-day term starts the variable list empty, so switching to variable mode begins
		// with no offsets.
		dueAdapter = new DueDateAdapter(this, condPagto.isFixed() ? "" : condPagto.days);
		dueListView.setAdapter(dueAdapter);
	}
	
	/*
	 * Create menu itens
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_cond_pagto_edit, menu);
		return true;
	}
	
	/*
	 * Selected item
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here; other ids fall through and return true.
		switch (item.getItemId()) {
		case R.id.action_salvar_cond_pagto: {
			// Two separate gates, each with its own message. Failing either returns before
			// anything is written.
			if (CommonUtils.isNotRecognized( "PERM_CAD_COND_PAGTO")) {
				AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
				return false;
			}
			else if (Permissions.isNotAllowed( "PERM_CAD_COND_PAGTO")) {
				AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
				return false;
			}
            // The form values are copied onto condPagto before validation, so a failed save still
            // leaves them on the object.
            condPagto.reference = referenceInput.getText().toString();
			condPagto.description = descriptionInput.getText().toString();
			condPagto.active = ((LabelValue) statusSpinner.getSelectedItem()).key;
			try {
			    // A surcharge that is not a number shows a toast and stops the save.
			    condPagto.surcharge = Double.parseDouble(this.percentInput.getText().toString());
            }
            catch (NumberFormatException e) {
		        Toast.makeText(this, VMApp.resString(R.string.percentual_de_acrescimo_invalido), Toast.LENGTH_LONG).show();
                return false;
            }
			
			// Checking if reference exists
            final DatabaseHelper DB = DatabaseHelper.getInstance(this);
            final long termId = condPagto.termId;
            final String reference = condPagto.reference;
            final SQLiteDatabase R_DB = DB.getReadableDatabase();
            // Quotes are doubled so the reference stays inside its SQL literal
            final Cursor cursor = AppHelpers.queryFirst("SELECT count(%s) FROM %s where %s = %s and %s = '%s'  COLLATE NOCASE  and %s <> %s",
                    new Object[]{"referencia", "cond_pagtos", "idusuario", DB.userId, "referencia", reference.replace("'", "''"), "idcondpagto", termId}, R_DB, null);
            // The query counts this user's other terms with the same reference, ignoring case and
            // excluding this term's id. A new term has id 0, so all of the user's terms are
            // checked.
            int count = cursor.getInt(0);
            cursor.close();
            if (count > 0) {
                AppUtils.showMessage(this, String.format(VMApp.resString(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outra_condicao_de_pagamento), condPagto.reference));
                return false;
            }

			ArrayList<String> dueDays = new ArrayList< String>();
			// The type must be set before isInstallment is checked below, since that check reads
			// it.
			condPagto.type = fixedDueRadio.isChecked() ? "F" : "V";
			
			// If payment is parcelled, then get value from the adapter
			if (condPagto.isInstallment()) {
				for (int i = 0; i < dueAdapter.getCount(); i++) {
					dueDays.add(String.valueOf(dueAdapter.getItem(i)));
				}
			}
			
			// Otherwise repeat the fixed day for each installment
			else {
				int day = Integer.parseInt(dayButton.getText().toString());
				int installments = Integer.parseInt(installmentsButton.getText().toString());
				
				// The day is clamped to 1..31, so 0 becomes 1 and 45 becomes 31.
				if (day < 1) day = 1;
				if (day > 31) day = 31;

				// Fixed mode writes the same day once per installment, for example day 10 with 3
				// installments gives 10, 10, 10.
				for (int i = 0; i < installments; i++) {
					dueDays.add(String.valueOf(day));
				}
			}
			
			// Prepare a day string
			condPagto.days = TextUtils.join(FileConstants.COMMA, dueDays.toArray());

			// The logged-in user's id is written to condPagto.id before saving.
			condPagto.id = AppUtils.getLoggedUserId( this);
			DB.saveCondicaoPagto( condPagto);
			// The revision is bumped using termId as it stands after saveCondicaoPagto.
			DB.updateRevision("cond_pagtos", "idcondpagto", condPagto.termId);
			
			this.finish();
			}
			break;				
		}
		return true;
	}
}
