/*
 * Edits a single receivable or payable bill title inside a modal dialog and saves it. The
 * constructor snapshots the title as loaded into originalTitulo, wires every control and starts a
 * background load. Save validates the form, writes the values into the shared titulo object, then
 * chains through confirmZeroSaldo, checkDuplicate and persist. Each step can stop for a user
 * confirmation before the next step runs. persist can also push the edit onto the other titles of
 * the same series, using the snapshot to find how far the due date moved.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.core.period.AccountLoader;
import app.listener.ClientSelectListener;
import app.listener.ConfirmCallback;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.listener.ValueCallback;
import app.common.CommonUtils;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Permissions;
import app.sales.ui.ContaSpinnerAdapter;
import app.sales.ui.FormaCobrancaAdapter;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.global.R;

import java.util.Collection;

public class ReceivableDialog {
    public final Activity activity;
    /**
     * titulo is the live object that controls and save write into; originalTitulo is the snapshot
     * taken in the constructor and is only read by persist.
     */
    public BillTitle titulo, originalTitulo;
    public AccountLoader parentView;
    public ItemSaveCallback onSavedCallback;
    public final AlertDialog dialog;
    /**
     * Both start false, which keeps the issue-date and balance rows hidden until the options
     * toggle is checked.
     */
    public boolean emissionDateEnabled, saldoVisible;
    public ToggleButton optionsToggle;
    public RadioButton receitaRadio, despesaRadio;
    public View statusRow, dueDateRow, saldoRow, clientPickButton;
    public TextView clientLabel;
    public EditText numeroEdit, saldoEdit, obsEdit;
    public Spinner contaSpinner, formaCobSpinner;
    public DateDisplayPicker dueDatePicker, emissionPicker;
    public EditText valorEdit;
    public CategoryListView productPanel;
    public ImageButton calcTitButton, calcSaldoButton;
    public ImageView addClientButton;
    public Button saveButton;
    public ContaSpinnerAdapter contaAdapter;
    public FormaCobrancaAdapter formaCobAdapter;

    public ReceivableDialog(Activity activity, AccountLoader parentView, BillTitle titulo, boolean readOnly, ItemSaveCallback onSavedCallback) {
        this.activity = activity;
        this.titulo = titulo;

        // keeps the values as loaded, to compare with the edited title on save
        BillTitle titleCopy = new BillTitle();
        // Fields are copied one by one, so a field added to BillTitle is absent from the snapshot
        // unless it is also added here.
        titleCopy.titleRowId = titulo.titleRowId;
        titleCopy.titleId = titulo.titleId;
        titleCopy.companyId = titulo.companyId;
        titleCopy.chargeId = titulo.chargeId;
        titleCopy.category = titulo.category;
        titleCopy.createdOn.date = titulo.createdOn.date;
        titleCopy.dueDate.date = titulo.dueDate.date;
        titleCopy.number = titulo.number;
        titleCopy.discountDate.date = titulo.discountDate.date;
        titleCopy.interestRate = titulo.interestRate;
        titleCopy.totalValue = titulo.totalValue;
        titleCopy.balance = titulo.balance;
        titleCopy.paidId = titulo.paidId;
        titleCopy.fine = titulo.fine;
        titleCopy.status = titulo.status;
        titleCopy.type = titulo.type;
        titleCopy.issuedOn.date = titulo.issuedOn.date;
        titleCopy.accountId = titulo.accountId;
        titleCopy.barCode = titulo.barCode;
        titleCopy.note = titulo.note;
        titleCopy.installmentNo = titulo.installmentNo;
        titleCopy.installmentTotal = titulo.installmentTotal;
        titleCopy.agentId = titulo.agentId;
        titleCopy.orderId = titulo.orderId;
        titleCopy.extraI = titulo.extraI;
        titleCopy.serverAgentId = titulo.serverAgentId;
        titleCopy.serverAtId = titulo.serverAtId;
        titleCopy.cancelReason = titulo.cancelReason;
        titleCopy.syncCode = titulo.syncCode;
        titleCopy.installmentOf = titulo.installmentOf;
        titleCopy.parentId = titulo.parentId;
        titleCopy.conditionId = titulo.conditionId;
        titleCopy.sourceId = titulo.sourceId;
        titleCopy.extraA = titulo.extraA;
        titleCopy.extraB = titulo.extraB;
        titleCopy.paidDate.date = titulo.paidDate.date;
        titleCopy.extraC = titulo.extraC;
        titleCopy.serverTitleId = titulo.serverTitleId;
        titleCopy.serverRev = titulo.serverRev;
        titleCopy.paymentCount = titulo.paymentCount;
        titleCopy.syncOrder = titulo.syncOrder;
        titleCopy.syncState = titulo.syncState;
        titleCopy.extraD = titulo.extraD;
        this.originalTitulo = titleCopy;

        this.parentView = parentView;
        this.onSavedCallback = onSavedCallback;
        this.dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .create();

        View dlgView = activity.getLayoutInflater().inflate(R.layout.activity_dialog_cp2, null);
        dialog.setView(dlgView);

        TextView vwHeaderStatus = (TextView) dlgView.findViewById(R.id.vw_header_status);
        receitaRadio = (RadioButton) dlgView.findViewById(R.id.rb_receita);
        despesaRadio = (RadioButton) dlgView.findViewById(R.id.rb_despesa);
        statusRow = dlgView.findViewById(R.id.row_alerta_so_leitura);
        dueDateRow = dlgView.findViewById(R.id.ll_dt_emissao);
        saldoRow = dlgView.findViewById(R.id.ll_saldo);

        dueDateRow.setVisibility(emissionDateEnabled ? View.VISIBLE : View.GONE);
        saldoRow.setVisibility(saldoVisible ? View.VISIBLE : View.GONE);
        // Status "QT" shows the paid label; any other status shows the open label.
        vwHeaderStatus.setText(VMApp.resString(titulo.status.equals("QT") ? R.string.quitado : R.string.aberto));
        // Type "R" checks income and "P" checks expense; any other type leaves both unchecked, and
        // save then refuses until one is picked.
        receitaRadio.setChecked(titulo.type.equals("R"));
        despesaRadio.setChecked(titulo.type.equals("P"));

        addClientButton = (ImageView) dlgView.findViewById(R.id.btnAddClienteTit);
        addClientButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two separate gates with different messages: the first uses
                // CommonUtils.isNotRecognized, the second uses Permissions.isNotAllowed. Both must
                // pass before the client form opens.
                if(CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {
                    AppUtils.showAlert(activity, activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado));
                    return;
                }

                if(Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {
                    AppUtils.showAlert(activity, activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado_site));
                    return;
                }

                AddEmpresaDialog clientDialog = new AddEmpresaDialog(activity, "", new ItemRowBinder(ReceivableDialog.this));
                String title = VMApp.resString(R.string.cadastrar_cliente_fornecedor);
                clientDialog.dialog.setTitle(title);
                clientDialog.dialog.show();
            }
        });

        ImageView ccEdit = (ImageView) dlgView.findViewById(R.id.btnConfigConta);
        ImageView fcEdit = (ImageView) dlgView.findViewById(R.id.btnConfigFormaCob);

        clientLabel = (TextView) dlgView.findViewById(R.id.txt_cli_for);
        clientPickButton = dlgView.findViewById(R.id.btn_dlg_cli_for);

        clientPickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen company is kept as the label's tag, and save reads companyId from it;
                // a null result leaves the earlier choice in place.
                new CompanySearchDialog(activity, "", new ClientSelectListener() {
                    @Override
                    public void onClientSelected(Company2 company) {
                        if(company == null)
                            return;

                        clientLabel.setTag(company);
                        clientLabel.setText(company.name);
                    }
                }).show();
            }
        });

        numeroEdit = (EditText) dlgView.findViewById(R.id.edtNumeroTit);
        emissionPicker = (DateDisplayPicker) dlgView.findViewById(R.id.edtDtEmissao);
        dueDatePicker = (DateDisplayPicker) dlgView.findViewById(R.id.edtDtVencimTit);
        // The issue date defaults to the start of today, which save uses only while the options
        // rows are shown.
        emissionPicker.selectedDate = AppDate.startOfToday();

        contaSpinner = (Spinner) dlgView.findViewById(R.id.cmb_conta);
        formaCobSpinner = (Spinner) dlgView.findViewById(R.id.cmbFormaCob);

        valorEdit = (EditText) dlgView.findViewById(R.id.edtVlrTit);
        saldoEdit = (EditText) dlgView.findViewById(R.id.edtVlrSaldo);
        obsEdit = (EditText) dlgView.findViewById(R.id.edtObsTit);

        contaSpinner.setAdapter(contaAdapter = new ContaSpinnerAdapter(activity));
        formaCobSpinner.setAdapter(formaCobAdapter = new FormaCobrancaAdapter(activity));
        formaCobSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes chargeId into titulo as soon as the selection changes, so the live object
                // changes even if the dialog is later cancelled.
                titulo.chargeId = ((PaymentMethod) parent.getSelectedItem()).id;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        saveButton = (Button) dlgView.findViewById(R.id.titSubmitButton);
        saveButton.setOnClickListener(onSaveClick);
        // readOnly only disables saving; disableFields is the separate method that locks the
        // inputs.
        saveButton.setEnabled(!readOnly);

        optionsToggle = (ToggleButton) dlgView.findViewById(R.id.titOpcoesButton);
        optionsToggle.setOnCheckedChangeListener(onOptionsChecked);

        Button cancelButton = (Button) dlgView.findViewById(R.id.titCancelButton);
        cancelButton.setOnClickListener(onCancelClick);

        calcTitButton = (ImageButton) dlgView.findViewById(R.id.btnCalcTit);
        calcTitButton.setOnClickListener(onCalcClick);
        calcSaldoButton = (ImageButton) dlgView.findViewById(R.id.btnCalcSaldo);
        // Both calculator buttons share one listener, which tells them apart by view id.
        calcSaldoButton.setOnClickListener(onCalcClick);

        // The category panel opens its picker through onClientPickClick.
        productPanel = new CategoryListView(activity, dlgView, onClientPickClick);

        /* performs data load */
        new Thread(new TitleLoadTask(this)).start();
    }

    /**
     * Checks run in order: type, client, payment method, account, due date, issue date, value,
     * balance. Each failed check shows a toast and stops, except negative amounts, which stop
     * silently.
     */
    public OnClickListener onSaveClick = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // Shadows the field so the nested code and the later confirmation steps all work on
            // the same object.
            final BillTitle titulo = ReceivableDialog.this.titulo;

            if(!receitaRadio.isChecked() && !despesaRadio.isChecked())
                AppHelpers.toastString(activity, R.string.receita_despesa_nao_informado, activity, Toast.LENGTH_LONG);
            else if(clientLabel.getTag() == null)
                AppHelpers.showToast(R.string.cliente_fornecedor_nao_informado, activity, Toast.LENGTH_LONG);
            else if(formaCobSpinner.getSelectedItem() == null)
                AppHelpers.showToast(R.string.forma_de_pago_nao_informada, activity, Toast.LENGTH_LONG);
            else if(contaSpinner.getSelectedItem() == null)
                AppHelpers.showToast(R.string.conta_nao_informada, activity, Toast.LENGTH_LONG);
            else {
                Conta selectedConta = (Conta) contaSpinner.getSelectedItem();
                titulo.accountId = selectedConta.id;
                titulo.type = receitaRadio.isChecked() ? "R" : "P";
                titulo.companyId = ((Company2) clientLabel.getTag()).companyId;

                titulo.number = AppHelpers.readTrimmedText(numeroEdit);
                titulo.chargeId = (((PaymentMethod) formaCobSpinner.getSelectedItem()).id);
                // The creation stamp is reset to now on every save, not kept from the loaded
                // title.
                titulo.createdOn = new AppDate();
                titulo.issuedOn.setMillis(emissionPicker.selectedDate.getTime());
                titulo.dueDate.setMillis(dueDatePicker.selectedDate.getTime());

                // A zero time means no due date was picked.
                if(titulo.dueDate.date.getTime() == 0) {
                    AppHelpers.showToast(R.string.data_de_vencimento_nao_definida, activity, Toast.LENGTH_LONG);
                    return;
                }

                // While the options rows are hidden, the issue date is taken from the due date
                // instead of from the picker.
                if(emissionDateEnabled) {
                    if(titulo.issuedOn.date.getTime() == 0) {
                        AppHelpers.showToast(R.string.data_de_emissao_nao_definida, activity, Toast.LENGTH_LONG);
                        return;
                    }
                }
                else
                    titulo.issuedOn.setMillis(titulo.dueDate.date.getTime());

                try {
                    // Java's parseDouble rejects empty text and a decimal comma, so "" or "12,50"
                    // fail here and show the invalid-value toast, while "12.50" is accepted.
                    titulo.totalValue = Double.parseDouble(valorEdit.getText().toString());
                }
                catch(Exception ex) {
                    AppHelpers.showToast(R.string.o_valor_do_titulo_e_invalido, activity, Toast.LENGTH_LONG);
                    return;
                }

                try {
                    titulo.balance = Double.parseDouble(saldoEdit.getText().toString());
                }
                catch(Exception ex) {
                    AppHelpers.showToast(R.string.o_saldo_do_titulo_e_invalido, activity, Toast.LENGTH_LONG);
                    return;
                }

                // Negative value or balance ends the save with no message and leaves the dialog
                // open.
                if(titulo.totalValue < 0 || titulo.balance < 0)
                    return;

                // Status is derived from the balance, so it follows whatever balance was typed.
                titulo.status = BillTitle.statusFor(titulo.balance);
                titulo.note = AppHelpers.readTrimmedText(obsEdit);

                // A title with no recorded payments is treated as a single installment, 1 of 1.
                if(!titulo.hasPayments()) {
                    titulo.installmentNo = 1;
                    titulo.installmentTotal = 1;
                }

                BudgetCategory selectedBudgetCategory = titulo.category;

                // The category, or the default "other" category for the title's direction when
                // none is set, supplies syncState and syncOrder; titulo.category itself is not
                // replaced by the default.
                if(selectedBudgetCategory != null) {
                    titulo.syncState = selectedBudgetCategory.iconIndex;
                    titulo.syncOrder = selectedBudgetCategory.recordId;
                }
                else {
                    selectedBudgetCategory = BudgetCategory.defaultOther(titulo.isReceivable());
                    titulo.syncState = selectedBudgetCategory.iconIndex;
                    titulo.syncOrder = selectedBudgetCategory.recordId;
                }

                // A balance above the value needs explicit confirmation; the rest of the chain is
                // then left to ConfirmClickListener2, and cancel goes to DismissClickListener.
                if(titulo.balance > titulo.totalValue) {
                    new AlertDialog.Builder(activity)
                            .setTitle(VMApp.resString(R.string.alerta_de_saldo))
                            .setMessage(VMApp.resString(R.string.o_saldo_informado_e_maior_que_o_valor_do_titulo_deseja_continuar))
                            .setPositiveButton(VMApp.resString(R.string.continuar), new ConfirmClickListener2(ReceivableDialog.this, titulo))
                            .setNegativeButton(android.R.string.cancel, new DismissClickListener(ReceivableDialog.this))
                            .show();
                    return;
                }

                confirmZeroSaldo(titulo);
            }
        }
    };

    /**
     * A balance of exactly 0 asks for confirmation before the duplicate check; cancel closes only
     * this prompt, so the edit dialog stays open for changes.
     */
    public void confirmZeroSaldo(final BillTitle titulo) {
        if(titulo.balance == 0D)		new AlertDialog.Builder(activity)
                .setTitle(VMApp.resString(R.string.titulo_pago))
                .setMessage(VMApp.resString(R.string.o_saldo_do_titulo_e_zero_isso_deixara_o_titulo_como_pago_deseja_continuar))
                .setPositiveButton(VMApp.resString(R.string.continuar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkDuplicate(titulo);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        else
            checkDuplicate(titulo);
    }

    public void checkDuplicate(final BillTitle titulo) {
        // The lookup gets the row id, company, number, type and value; if a match is reported, the
        // user must confirm before persist runs.
        DatabaseHelper db = DatabaseHelper.getInstance(activity);

        if(!db.existsDuplicateTitle(titulo.titleRowId, titulo.companyId, titulo.number, titulo.type, titulo.totalValue))
            persist(titulo);
        else
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.resString(R.string.titulo_duplicado))
                    .setMessage(VMApp.resString(R.string.ja_foi_cadastrado_um_titulo_com_o_mesmo_numero_e_valor_para_o_cliente_fornecedor_informado_deseja_continuar))
                    .setPositiveButton(VMApp.resString(R.string.continuar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            persist(titulo);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
    }

    /**
     * The rows flip their current visibility while the flags copy the checked state; they stay in
     * step because both start hidden and false with the toggle unchecked.
     */
    public OnCheckedChangeListener onOptionsChecked = new OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            dueDateRow.setVisibility(dueDateRow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            saldoRow.setVisibility(saldoRow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            emissionDateEnabled = b;
            saldoVisible = b;
        }
    };

    public class SaldoTextWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            saldoEdit.setText(editable);
        }
    }


    /**
     * The callback writes String.valueOf of the result into the field that matches the pressed
     * button; for example 12.5 becomes "12.5", which save can parse. An unknown id writes nothing.
     */
    public OnClickListener onCalcClick = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            new CalculatorDialog(activity, new ValueCallback() {
                @Override
                public void onValue(double value) {
                    EditText editText;

                    if(view.getId() == R.id.btnCalcTit)
                        editText = valorEdit;
                    else if(view.getId() == R.id.btnCalcSaldo)
                        editText = saldoEdit;
                    else
                        return;

                    editText.setText(String.valueOf(value));
                }
            }).dialog.show();
        }
    };

    /**
     * Shows the final save prompt and closes the edit dialog at once; the database writes happen
     * only later, in the prompt's onConfirm.
     */
    public void persist(final BillTitle titulo) {
        HomeReceitasDespesasActivity.showTituloDialog(activity, titulo, VMApp.resString(R.string.salvar_os_dados), "",
                VMApp.resString(R.string.salvar), Boolean.FALSE, new ConfirmCallback() {
            @Override
            public void onConfirm(Boolean applyToFixo, Boolean sendReminder) {
                BillTitle originalTitle = originalTitulo;
                BillTitle editTitle = titulo;
                DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                // When the change should apply to the whole series, every title sharing
                // editTitle.paymentCount is loaded and updated. In this branch saveTitulo is
                // called only for those listed titles, never directly for editTitle.
                if(applyToFixo) {
                    // The due-date shift is measured from the snapshot to the edit; for example,
                    // moving the due date from the 10th to the 15th gives 5, and each listed
                    // title's due date then moves 5 days.
                    long daysDelta = AppUtils2.daysBetween(originalTitle.dueDate.date, editTitle.dueDate.date);
                    Collection<BillTitle> fixos = db.listTitulosByFixo(editTitle.paymentCount);
                    for(final BillTitle esteTitulo : fixos) {
                        // Titles whose balance differs from their value, meaning partly or fully
                        // paid, are left untouched.
                        if(esteTitulo.totalValue != esteTitulo.balance)
                            continue;

                        esteTitulo.dueDate.addDays((int) daysDelta);
                        esteTitulo.type = editTitle.type;

                        // The number is rebuilt only if the user changed it. Text before the first
                        // "/" is the base, or the whole number when there is no "/"; for example
                        // "NF100/1" gives base "NF100", which formatKey combines with each title's
                        // own installment number and total.
                        if(!originalTitle.number.equals(editTitle.number)) {
                            String[] partesNumero = editTitle.number.split("/");

                            if(partesNumero.length == 1)
                                esteTitulo.number = BillTitle.formatKey(
                                        editTitle.number,
                                        esteTitulo.installmentNo,
                                        esteTitulo.installmentTotal);
                            else
                                esteTitulo.number = BillTitle.formatKey(
                                        partesNumero[0],
                                        esteTitulo.installmentNo,
                                        esteTitulo.installmentTotal);
                        }

                        esteTitulo.issuedOn.date = editTitle.issuedOn.date;
                        esteTitulo.createdOn.date = editTitle.createdOn.date;
                        esteTitulo.syncOrder = editTitle.syncOrder;
                        esteTitulo.syncState = editTitle.syncState;
                        esteTitulo.category = editTitle.category;
                        esteTitulo.chargeId = editTitle.chargeId;
                        esteTitulo.accountId = editTitle.accountId;
                        esteTitulo.totalValue = editTitle.totalValue;
                        esteTitulo.balance = editTitle.balance;
                        esteTitulo.companyId = editTitle.companyId;
                        esteTitulo.note = editTitle.note;
                        db.saveTitulo(esteTitulo);
                    }
                }
                else
                    db.saveTitulo(editTitle);

                // The callback gets the edited title even when only the series titles were
                // written.
                if(onSavedCallback != null)
                    onSavedCallback.onSaved(titulo);
            }
        });

        dialog.dismiss();
    }

    public OnClickListener onCancelClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Despite its name, opens the category picker. The picked BudgetCategory arrives through
     * onError; null is ignored.
     */
    public OnClickListener onClientPickClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryPickerDialog dlg = new CategoryPickerDialog(activity, "", new ErrorListener() {
                @Override
                public void onError(Object errorObject) {
                    if(errorObject == null)
                        return;

                    titulo.category = (BudgetCategory) errorObject;
                    // An empty number field is filled with the category's label, so a picked
                    // category also gives the title a default number.
                    if(TextUtils.isEmpty(numeroEdit.getText()))
                        numeroEdit.setText(titulo.categoryOrDefault().label);
                    productPanel.showEntities(AppUtils2.nonNullList(titulo.category));
                }
            })
                    .setLockedType(receitaRadio.isChecked());

            dlg.setSegmentVisible(false);
            dlg.show();
        }
    };

    /**
     * Locks the client, number, issue-date, value, balance and calculator controls, but leaves the
     * due date, account, payment method, note and save button as they are.
     */
    public void disableFields() {
        addClientButton.setEnabled(false);
        clientPickButton.setEnabled(false);
        numeroEdit.setEnabled(false);
        emissionPicker.setEnabled(false);
        valorEdit.setEnabled(false);
        saldoEdit.setEnabled(false);
        calcTitButton.setEnabled(false);
        calcSaldoButton.setEnabled(false);
    }
}
