/*
 * Presents a form for creating or editing a receivable or payable title, filling the given
 * BillTitle from the inputs and saving it through DatabaseHelper. The constructor wires every
 * view, colours the header by title type and starts TituloLoader on a new thread. Submitting
 * validates the inputs in a fixed order, writes them into entry, then walks a chain of optional
 * confirmations: balance above total, zero balance, duplicate title and finally a save prompt.
 * Only that last prompt saves, calls the ItemSaveCallback and dismisses the form.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.listener.ClientSelectListener;
import app.listener.ItemSaveCallback;
import app.listener.ValueCallback;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Permissions;
import app.sales.ui.FormaCobrancaAdapter;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;

public class TitleFormDialog
{
	public final Activity activity;
	public final AlertDialog dialog;
	public View readOnlyRow;
	public ImageView addClientButton;
	public Button clientButton;
	public EditText numberField;
	public DateDisplayPicker issueDate;
	public DateDisplayPicker dueDate;
	public EditText barcodeField;
	public Spinner paymentSpinner;
	public EditText amountField;
	public EditText balanceField;
	public EditText notesField;
	public Button submitButton;
	public ImageButton calcAmountButton;
	public ImageButton calcBalanceButton;
	public ItemSaveCallback saveCallback;
	/**
	 * The title being edited. The payment spinner writes to it as soon as a method is picked, and
	 * submit copies the rest of the inputs into it.
	 */
	public BillTitle entry;
	public FormaCobrancaAdapter paymentAdapter;
	
	public TitleFormDialog(final Activity activity, final BillTitle titulo, boolean valuesReaddOnly, ItemSaveCallback callbackOnSave)
	{
		this.saveCallback = callbackOnSave;
		this.entry = titulo;
		this.activity = activity;
		dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = activity.getLayoutInflater();
		View content = inflater.inflate(R.layout.activity_dialog_cp, null);
		dialog.setView(content);
		View markerView = content.findViewById(R.id.vw_header_marker);
		TextView tipoText = (TextView) content.findViewById(R.id.vw_header_receita_despesa);
		TextView statusText = (TextView) content.findViewById(R.id.vw_header_status);
		readOnlyRow = content.findViewById(R.id.row_alerta_so_leitura);
		int recColor = AppUtils.getColorCompat(R.color.colorRecebimento);
		int pagColor = AppUtils.getColorCompat(R.color.colorPagamento);
		// The marker colour follows isReceivable, while the labels compare type to "R" and status
		// to "QT" directly.
		markerView.setBackgroundColor(titulo.isReceivable() ? recColor : pagColor);
		tipoText.setText(VMApp.getResourceString(titulo.type.equals("R") ? R.string.recebimento : R.string.pagamento));
		statusText.setText(VMApp.getResourceString(titulo.status.equals("QT") ? R.string.quitado : R.string.aberto));
		addClientButton = (ImageView) content.findViewById(R.id.btnAddClienteTit);
		addClientButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Two separate checks, each with its own message, must both pass before the add
				// dialog opens: CommonUtils first, then Permissions.
				if(app.common.CommonUtils.isNotRecognized("PERM_CAD_CLIENTES"))
				{
					AppUtils.showAlert(activity, activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado));
					return;
				}
				if(Permissions.isNotAllowed("PERM_CAD_CLIENTES"))
				{
					AppUtils.showAlert(activity, activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado_site));
					return;
				}
				// The add dialog starts with an empty name and receives this form through
				// ProductNameBinder.
				AddEmpresaDialog addDialog = new AddEmpresaDialog(activity, "", new ProductNameBinder(TitleFormDialog.this));
				addDialog.dialog.setTitle(VMApp.getResourceString(R.string.cadastrar_cliente_fornecedor));
				addDialog.dialog.show();
			}
		});
		ImageView btnConfigConta = (ImageView) content.findViewById(R.id.btnConfigConta);
		ImageView btnConfigCategoria = (ImageView) content.findViewById(R.id.btnConfigCateg);
		ImageView btnConfigFormaCob = (ImageView) content.findViewById(R.id.btnConfigFormaCob);
		clientButton = (Button) content.findViewById(R.id.btn_dlg_cli_for);
		clientButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CompanySearchDialog dialog = new CompanySearchDialog(activity, "", new ClientSelectListener()
				{
					@Override
					public void onClientSelected(Company2 company)
					{
						// A null selection leaves the current client unchanged.
						if(company == null)
						{
							return;
						}
						clientButton.setText(company.name);
						// The Company2 is stored as the button's tag, and submit reads it from
						// there, treating a null tag as no client chosen.
						clientButton.setTag(company);
					}
				});
				dialog.show();
			}
		});
		numberField = (EditText) content.findViewById(R.id.edtNumeroTit);
		issueDate = (DateDisplayPicker) content.findViewById(R.id.edtDtEmissao);
		dueDate = (DateDisplayPicker) content.findViewById(R.id.edtDtVencimTit);
		// Only the issue date gets a default, the start of today, while the due date keeps
		// whatever the picker holds.
		issueDate.selectedDate = AppDate.startOfToday();
		barcodeField = (EditText) content.findViewById(R.id.edtCodBarrasTit);
		Spinner contaSpinner = (Spinner) content.findViewById(R.id.cmbConta);
		Spinner categorySpinner = (Spinner) content.findViewById(R.id.cmbCategoria);
		paymentSpinner = (Spinner) content.findViewById(R.id.cmbFormaCob);
		amountField = (EditText) content.findViewById(R.id.edtVlrTit);
		balanceField = (EditText) content.findViewById(R.id.edtVlrSaldo);
		notesField = (EditText) content.findViewById(R.id.edtObsTit);
		paymentAdapter = new FormaCobrancaAdapter(activity);
		paymentSpinner.setAdapter(paymentAdapter);
		paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Copies the chosen method's id into the title at once, and submit sets it again
				// from the spinner.
				titulo.chargeId = ((PaymentMethod) adapterView.getSelectedItem()).id;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
		submitButton = (Button) content.findViewById(R.id.titSubmitButton);
		submitButton.setOnClickListener(submitListener);
		// Read-only mode only disables submit here, while disableFields turns off the other
		// inputs.
		submitButton.setEnabled(!valuesReaddOnly);
		Button cancelButton = (Button) content.findViewById(R.id.titCancelButton);
		cancelButton.setOnClickListener(cancelListener);
		calcAmountButton = (ImageButton) content.findViewById(R.id.btnCalcTit);
		calcAmountButton.setOnClickListener(this.calcListener);
		calcBalanceButton = (ImageButton) content.findViewById(R.id.btnCalcSaldo);
		calcBalanceButton.setOnClickListener(this.calcListener);
		// TituloLoader runs on its own thread with this form as its argument.
		new Thread(new TituloLoader(this)).start();
	}
	
	public View.OnClickListener submitListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			BillTitle titulo = entry;
			// Checks run in this order, and the first failure shows a toast and stops: client,
			// payment method, issue date, due date, amount, balance.
			if(clientButton.getTag() == null)
			{
				AppHelpers.showToast(R.string.cliente_fornecedor_nao_informado, activity, Toast.LENGTH_LONG);
				return;
			}
			if(paymentSpinner.getSelectedItem() == null)
			{
				AppHelpers.showToast(R.string.forma_de_pago_nao_informada, activity, Toast.LENGTH_LONG);
				return;
			}
			Company2 cliente = (Company2) clientButton.getTag();
			titulo.companyId = cliente.companyId;
			titulo.number = AppHelpers.readTrimmedText(numberField);
			titulo.barCode = AppHelpers.readTrimmedText(barcodeField);
			PaymentMethod forma = (PaymentMethod) paymentSpinner.getSelectedItem();
			titulo.chargeId = forma.id;
			// createdOn is reset to now on every submit, including edits of an existing title.
			titulo.createdOn = new AppDate();
			titulo.issuedOn.setMillis(issueDate.selectedDate.getTime());
			titulo.dueDate.setMillis(dueDate.selectedDate.getTime());
			// A time of 0 milliseconds is treated as an unset date.
			if(titulo.issuedOn.date.getTime() == 0)
			{
				AppHelpers.showToast(R.string.data_de_emissao_nao_definida, activity, Toast.LENGTH_LONG);
				return;
			}
			if(titulo.dueDate.date.getTime() == 0)
			{
				AppHelpers.showToast(R.string.data_de_vencimento_nao_definida, activity, Toast.LENGTH_LONG);
				return;
			}
			try
			{
				// Any parse failure, such as empty text or "1,5", counts as invalid, while "1.5"
				// parses.
				titulo.totalValue = Double.parseDouble(amountField.getText().toString());
			}
			catch(Exception E)
			{
				AppHelpers.showToast(R.string.o_valor_do_titulo_e_invalido, activity, Toast.LENGTH_LONG);
				return;
			}
			try
			{
				titulo.balance = Double.parseDouble(TitleFormDialog.this.balanceField.getText().toString());
			}
			catch(Exception E)
			{
				AppHelpers.showToast(R.string.o_saldo_do_titulo_e_invalido, activity, Toast.LENGTH_LONG);
				return;
			}
			// A negative total or balance ends the submit here without a toast, and the fields
			// already copied stay in the title.
			if(titulo.totalValue < 0.0)
				return;
			if(titulo.balance < 0.0)
				return;
			// Status is derived from the balance through BillTitle.statusFor before any
			// confirmation runs.
			titulo.status = BillTitle.statusFor(titulo.balance);
			titulo.note = AppHelpers.readTrimmedText(notesField);
			// A title without payments is marked as a single installment, 1 of 1.
			if(!titulo.hasPayments())
			{
				titulo.installmentNo = 1;
				titulo.installmentTotal = 1;
			}
			// A balance above the total, such as 150 against 100, asks first. ContinueListener
			// receives the title and SimpleDismissListener handles cancel. Any other balance goes
			// straight to the zero-balance check.
			if(titulo.balance > titulo.totalValue)
			{
				new AlertDialog.Builder(activity).setTitle(VMApp.getResourceString(R.string.alerta_de_saldo)).setMessage(VMApp.getResourceString(R.string.o_saldo_informado_e_maior_que_o_valor_do_titulo_deseja_continuar)).setPositiveButton(VMApp.getResourceString(R.string.continuar), new ContinueListener(TitleFormDialog.this, titulo)).setNegativeButton(android.R.string.cancel, new SimpleDismissListener(TitleFormDialog.this)).show();
				return;
			}
			TitleFormDialog.this.confirmZeroBalance(titulo);
		}
	};
	public View.OnClickListener calcListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			CalculatorDialog dialog = new CalculatorDialog(activity, new ValueCallback()
			{
				@Override
				public void onValue(double i)
				{
					EditText control;
					// One listener serves both calculator buttons. The clicked view's id picks the
					// target field, and any other id is ignored.
					if(view.getId() == R.id.btnCalcTit)
					{
						control = amountField;
					}
					else
					{
						if(view.getId() != R.id.btnCalcSaldo)
						{
							return;
						}
						control = balanceField;
					}
					// String.valueOf writes a form such as 12.5 that Double.parseDouble in submit
					// reads back.
					control.setText(String.valueOf(i));
				}
			});
			dialog.dialog.show();
		}
	};
	public View.OnClickListener cancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Closes the whole form without touching the database.
			dialog.dismiss();
		}
	};
	
	/**
	 * Last link of the chain. Only here is the title saved, after which the callback receives it
	 * and the form closes.
	 */
	public void confirmSave(final BillTitle titulo)
	{
		new AlertDialog.Builder(activity).setTitle(VMApp.getResourceString(R.string.salvar_os_dados)).setMessage(VMApp.getResourceString(R.string.confirma_que_deseja_salvar_os_dados)).setPositiveButton(VMApp.getResourceString(R.string.salvar), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The save runs on the UI thread, inside the button handler.
				DatabaseHelper.getInstance(activity).saveTitulo(titulo);
				if(saveCallback != null)
					saveCallback.onSaved(titulo);
				dialog.dismiss();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		}).show();
	}
	
	public void confirmZeroBalance(final BillTitle titulo)
	{
		// An exact 0.0 balance asks for confirmation first, since the prompt says it will leave
		// the title paid. Any other balance goes straight on to the duplicate check.
		if(titulo.balance == 0.0)
		{
			new AlertDialog.Builder(activity).setTitle(VMApp.getResourceString(R.string.titulo_pago)).setMessage(VMApp.getResourceString(R.string.o_saldo_do_titulo_e_zero_isso_deixara_o_titulo_como_pago_deseja_continuar)).setPositiveButton(VMApp.getResourceString(R.string.continuar), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					confirmDuplicate(titulo);
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();
				}
			}).show();
		}
		else
		{
			confirmDuplicate(titulo);
		}
	}
	
	public void confirmDuplicate(final BillTitle titulo)
	{
		// The duplicate lookup gets the row id along with company, number, type and total. A match
		// asks before saving, otherwise confirmSave follows directly.
		if(DatabaseHelper.getInstance(activity).existsDuplicateTitle(titulo.titleRowId, titulo.companyId, titulo.number, titulo.type, titulo.totalValue))
		{
			new AlertDialog.Builder(activity).setTitle(VMApp.getResourceString(R.string.titulo_duplicado)).setMessage(VMApp.getResourceString(R.string.ja_foi_cadastrado_um_titulo_com_o_mesmo_numero_e_valor_para_o_cliente_fornecedor_informado_deseja_continuar)).setPositiveButton(VMApp.getResourceString(R.string.continuar), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					confirmSave(titulo);
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();
				}
			}).show();
		}
		else
		{
			confirmSave(titulo);
		}
	}
	
	/**
	 * Copies the whole text of the field it watches into balanceField after each edit, so the
	 * balance follows that field.
	 */
	public class AmountTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{
		}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
			balanceField.setText(editable);
		}
	}
	
	/**
	 * Disables the client, number, issue date, amount and balance inputs and their buttons, while
	 * due date, barcode, payment method and notes stay enabled.
	 */
	public void disableFields()
	{
		addClientButton.setEnabled(false);
		clientButton.setEnabled(false);
		numberField.setEnabled(false);
		issueDate.setEnabled(false);
		amountField.setEnabled(false);
		balanceField.setEnabled(false);
		calcAmountButton.setEnabled(false);
		calcBalanceButton.setEnabled(false);
	}
}
