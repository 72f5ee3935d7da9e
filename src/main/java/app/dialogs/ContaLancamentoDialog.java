/*
 * Edits one Transaction in an AlertDialog. The constructor inflates the form and locks the
 * income/expense choice. Optional setters such as loadContas and selectTipo then adjust it. show()
 * starts ContaDataLoader, which loads the entry's category in the background and then copies the
 * entry's fields into the views. The OK button's saveClickListener validates the form, writes the
 * values back into the same Transaction object, and then either hands it to onSaveListener or
 * saves it through DatabaseHelper and notifies onSaveCallback. The dialog closes only when no
 * check failed.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.listener.TransferCallback;
import app.listener.ValueCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.sales.db.Transaction;
import app.sales.ui.ContaSpinnerAdapter;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ContaLancamentoDialog {

    public final Activity activity;
    public final AlertDialog dialog;
    public View dialogView, contaSelectView;
    public LinearLayout tagsHolder;

    public Transaction lancamento;
    /**
     * Snapshot taken in the constructor before any edit. The save handler compares value and due
     * date against it for isBxts entries.
     */
    public Transaction lancamentoOriginal;
    public Spinner contaSpinner;
    public DreamCallback onSaveCallback;

    // dialog views
    public RadioButton receitaRadio, despesaRadio;
    public TextView hojeView, ontemView;
    public AutoCompleteTextView descricaoEdit;

    public EditText numeroDocEdit;
    public DateDisplayPicker dataPicker;
    public EditText valorEdit;
    public CheckBox conciliadoCheck;
    public View numeroDocLayout;
    public EditText observacaoEdit;
    public CategoryListView tagsManager;
    public ImageView calcButton;


    /**
     * Set only by loadContas. When true, the loader fills the account spinner and the save handler
     * requires a selected account and stores it as the most recently used one.
     */
    public boolean usingContaList;
    public List<Conta> contas;

    /**
     * Shared by the "today" and "yesterday" shortcuts. It compares the clicked view with hojeView,
     * so any other view gets yesterday.
     */
    public View.OnClickListener dateClickListener = new View.OnClickListener( ) {
        @Override
        public void onClick(View v) {
            DateDisplayPicker dp = ContaLancamentoDialog.this.dataPicker;
            Date dt;
            if (v == hojeView) {
                dt = AppDate.startOfToday();
            } else {
                // After the helper sets hour and minute to zero, seconds and millis are cleared
                // too, and one day is subtracted. On March 1 this yields midnight of the last day
                // of February, because Calendar.add rolls the month.
                Calendar c = AppHelpers.calendarWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DATE, -1);
                dt = c.getTime();
            }
            dp.showDate(dt, activity);
        }
    };

    /**
     * Copies the clicked view's String tag into the description. Views without a tag are ignored.
     */
    public View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if  ( v.getTag() == null) return;
            descricaoEdit.setText((String) v.getTag());
        }
    };

    /**
     * Builds the dialog but does not fill the fields; that happens in show() through
     * ContaDataLoader. lancamento must be non-null with a non-null tipo, because both are
     * dereferenced here.
     */
    public  ContaLancamentoDialog(Activity activity, Transaction lancamento, DreamCallback onSaveCallback) {

        // The positive button gets no listener here. show() replaces its click handling so that a
        // failed validation keeps the dialog open.
        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();

        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.activity_dialog_conta_lanc2, null);
        dialog.setView(dialogView);

        this.activity =               activity;
        this.lancamento =             lancamento;
        this.lancamentoOriginal =     lancamento.copy();
        this.onSaveCallback =         onSaveCallback;

        this.contaSelectView =        dialogView.findViewById(R.id.vw_sel_conta);
        // The account selector stays hidden unless loadContas is called.
        this.contaSelectView.setVisibility(View.GONE);

        this.tagsHolder =             (LinearLayout) dialogView.findViewById(R.id.llTagssHolder);

        this.contaSpinner =           (Spinner) dialogView.findViewById(R.id.cmb_conta);
        this.receitaRadio =           (RadioButton)dialogView.findViewById(R.id.rb_receita);
        this.despesaRadio =           (RadioButton)dialogView.findViewById(R.id.rb_despesa);
        this.hojeView =               (TextView) dialogView.findViewById(R.id.rb_hoje);
        this.ontemView =              (TextView) dialogView.findViewById(R.id.rb_ontem);

        this.hojeView.setOnClickListener(dateClickListener);
        this.ontemView.setOnClickListener(dateClickListener);

        // Only "R" and "D" check a radio. Any other tipo leaves both unchecked, which the save
        // handler rejects with a toast.
        this.receitaRadio.setChecked(lancamento.tipo.equals("R"));
        this.despesaRadio.setChecked(lancamento.tipo.equals("D"));

        AutoCompleteTextView descricaoEdit = (AutoCompleteTextView) dialogView.findViewById(R.id.edt_conta_lanc_desc);
        this.descricaoEdit =          descricaoEdit;
        View btnClear =               dialogView.findViewById(R.id.btnClear);
        this.numeroDocEdit =          (EditText) dialogView.findViewById(R.id.edt_conta_lanc_numero_doc);
        this.dataPicker =             (DateDisplayPicker) dialogView.findViewById(R.id.edt_conta_lanc_data_lanc);
        this.valorEdit =              (EditText) dialogView.findViewById(R.id.edt_conta_lanc_valor);
        this.conciliadoCheck =        (CheckBox) dialogView.findViewById(R.id.chk_conta_lanc_conciliado);
        this.numeroDocLayout =        dialogView.findViewById(R.id.ll_numero_doc);
        this.observacaoEdit =         (EditText) dialogView.findViewById(R.id.edt_conta_lanc_obs);
        ImageView btnConfig =         (ImageView) dialogView.findViewById(R.id.btn_config_cadastros);

        calcButton =        (ImageView)dialogView.findViewById(R.id.btn_calc);
        calcButton.setOnClickListener(calcClickListener);

        btnClear.setOnClickListener(clearDescListener);

        // Adiciona as tags ou categorias (cliente, fornecedor produto)
        this.tagsManager =  new CategoryListView(activity, dialogView, tagDialogListener);

        // A credit or debit entry locks the type: the chosen radio is checked and the opposite one
        // disabled.
        if (lancamento.isCredit()) {
            selectReceitaOnly();
        }
        if ( lancamento.isDebit()) {
            selectDespesaOnly();
        }
    }

    /**
     * Checks the expense radio and disables the income radio; the expense radio itself stays
     * enabled.
     */
    public ContaLancamentoDialog selectDespesaOnly() {
        despesaRadio.setChecked(true);
        receitaRadio.setEnabled(false);
        return this;
    }
    /**
     * Mirror of selectDespesaOnly: income is checked and the expense radio is disabled.
     */
    public ContaLancamentoDialog selectReceitaOnly() {
        receitaRadio.setChecked(true);
        despesaRadio.setEnabled(false);
        return this;
    }

    /**
     * Locks the type options to the entry's preset type ("R" income, otherwise expense); callers
     * relabel the radios after this, before show().
     */
    public ContaLancamentoDialog setupViews() {
        return lancamento.isCredit() ? selectReceitaOnly() : selectDespesaOnly();
    }

    /**
     * Seta as contas selecionaveis
     * @param contaIds - ids das contas em texto
     * @return ContaLancamentoDialog instance
     */
    public ContaLancamentoDialog loadContas( String contaIds) {
        // Ids that DatabaseHelper cannot find are skipped silently. For example, "3,7" with no
        // account 7 yields a one-item list. Call this before show(), because the spinner is filled
        // in ContaDataLoader.onPostExecute.
        ArrayList<Conta> contas = new ArrayList<Conta>();
        DatabaseHelper db = DatabaseHelper.getInstance(this.activity);
        for ( Long id : AppUtils.splitToLongList(contaIds)) {
            Conta c = db.getConta(id);
            if ( c != null) {
            contas.add(c);
            }
        }
        usingContaList = true;
        contaSelectView.setVisibility(View.VISIBLE);
        this.contas = contas;

        return this;
    }

    /**
     * Only "R" or "D" change the radios. Other values, including null, leave the current checks
     * untouched.
     */
    public ContaLancamentoDialog selectTipo(String tipo) {
        if ( "R".equals(tipo) ) {
            receitaRadio.setChecked(true);
        } else if ( "D".equals(tipo) ) {
            despesaRadio.setChecked(true);
        }
        return this;
    }

    /**
     * Loads the category on a background thread and fills the views on the UI thread. It reads and
     * writes the enclosing dialog's lancamento and views.
     */
    public class ContaDataLoader extends AsyncTask<Void, Void, Void> {

        public Activity activity;
        public ContaDataLoader( Activity activity) {
            this.activity = activity;
        }
        @Override
        public Void doInBackground(Void... voids) {

            DatabaseHelper db = DatabaseHelper.getInstance(activity);

            // Replaces lancamento.category using lancamento.sequence. The save handler stores the
            // category's recordId into sequence, so a saved entry reloads its category here.
            lancamento.category = db.getFinancialCategory(lancamento.sequence);

            return null;
        }
        @Override
        public void onPostExecute(Void x) {

            descricaoEdit.setText(lancamento.documento);
            numeroDocEdit.setText(lancamento.observacao);
            // The document-number row is shown only when observacao has non-blank text. observacao
            // must not be null here.
            numeroDocLayout.setVisibility(lancamento.observacao.trim().length() == 0 ? View.GONE : View.VISIBLE);
            dataPicker.showDate(lancamento.dataVencimento.date, activity);
            valorEdit.setText(String.valueOf(lancamento.valor));
            conciliadoCheck.setChecked(lancamento.isConfirmed());
            observacaoEdit.setText(lancamento.referencia);

            tagsManager.showEntities(AppUtils2.nonNullList(lancamento.category));

            if ( usingContaList ) {

                contaAdapter = new ContaSpinnerAdapter(activity);
                if (contas != null) {
                    contaAdapter.addAll(contas);
                }

                contaSpinner.setAdapter(contaAdapter);

                // New entries (localId 0) preselect the account stored by the last save; existing
                // entries use their own contaId.
                long contaId = lancamento.localId == 0 ? Prefs.getInt("mru_conta_lanc_avulsto") : lancamento.contaId;
                selectConta:
                {
                    // Ids of 0 or less skip the search. The labeled block lets a match or a
                    // missing adapter jump past the fallback. For example, accounts [5, 9] with
                    // contaId 9 select position 1, while contaId 4 falls through to position 0.
                    if (contaId > 0) {
                        ContaSpinnerAdapter adapter = (ContaSpinnerAdapter) contaSpinner.getAdapter();
                        if (adapter == null) break selectConta;
                        for (int i = 0; i < adapter.getCount(); ++i) {
                            Conta conta = adapter.getItem(i);
                            if (conta != null && conta.id == contaId) {
                                contaSpinner.setSelection(i);
                                break selectConta; // Stop looping
                            }
                        }
                    }
                    // Set the first selected
                    if (contaAdapter.getCount() > 0) {
                        contaSpinner.setSelection(0);
                    }
                }
            }

            // Focus goes to the value field. For new entries the keyboard is requested half a
            // second later through ShowKeyboardRunnable2.
            valorEdit.requestFocus();

            if  ( lancamento.localId == 0) {
                Handler h = new Handler();
                h.postDelayed(new ShowKeyboardRunnable2(ContaLancamentoDialog.this), 500);
            }
        }
    }

    /**
     * Used as the category picker's result callback: a null param means nothing was picked. The
     * picked category replaces the current one and is shown at once.
     */
    public ErrorListener onPickListener = new ErrorListener() {
        @Override
        public void onError(Object param) {
            if ( param == null)
                return;
            lancamento.category = (BudgetCategory) param;
            tagsManager.showEntities(AppUtils2.nonNullList(lancamento.category));
            // The category label fills the description only when the user has typed nothing.
            if ( TextUtils.isEmpty(descricaoEdit.getText()))
                descricaoEdit.setText ( lancamento.category.label);

            long catId = lancamento.category.recordId;
            boolean isCredit = lancamento.isCredit ();

            // The category id and the type are read here on the UI thread and passed to TagLoader,
            // which runs on a new thread.
            Thread thread = new Thread(new TagLoader(ContaLancamentoDialog.this, catId,isCredit ));
            thread.start();
        }
    };

    public View.OnClickListener tagDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryPickerDialog fragment = new CategoryPickerDialog(ContaLancamentoDialog.this.activity, "", onPickListener);

            // The picker is filtered by the currently checked radio. When neither radio is checked
            // it falls to "R".
            fragment.selectType(despesaRadio.isChecked() ? "D" : "R");
            // The picker segment is shown only for entries already saved (localId above 0).
            fragment.setSegmentVisible(lancamento.localId > 0);
            fragment.show();

        }
    };

    public View.OnClickListener calcClickListener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {

            CalculatorDialog fragment = new CalculatorDialog( activity, new ValueCallback() {
                @Override
                public void onValue(double value) {
                    // String.valueOf(double) always writes a decimal form, e.g. 10 becomes "10.0".
                    // Double.parseDouble reads it back on save.
                    valorEdit.setText(String .valueOf(value));
                }
            });
            fragment.dialog.show();
        }
    };

    public View.OnClickListener clearDescListener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
                descricaoEdit.setText("");
        }
    };

    /**
     * When set, it takes over persistence: the save handler then skips DatabaseHelper and
     * onSaveCallback.
     */
    public TransferCallback onSaveListener;
    public ContaSpinnerAdapter contaAdapter;

    public View.OnClickListener saveClickListener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {

            // Any failed check sets err to 1. The later steps run only while err is 0, and the
            // dialog is dismissed only at the end when err is still 0. Fields assigned before a
            // failing check stay changed on lancamento.
            int  err = 0;
            if (! receitaRadio.isChecked() && ! despesaRadio.isChecked()) {
                AppHelpers.toastString(activity, R.string.receita_despesa_nao_informado, activity, Toast.LENGTH_LONG);
                err = 1;
            }
            else {
                //-- preenche o lancamento
                lancamento.documento = descricaoEdit.getText().toString();
                lancamento.documento = lancamento.documento.trim();
                lancamento.tipo = receitaRadio.isChecked() ? "R" : "D";
                try {
                    // On unparsable text such as "" or "1,5", valor keeps its old value and saving
                    // stops with a toast.
                    lancamento.valor = Double.parseDouble(valorEdit.getText().toString());
                } catch (Exception ex) {
                    AppHelpers.showToast(R.string.o_valor_e_invalido, activity, Toast.LENGTH_SHORT);
                    err = 1;
                }
                // When the account list is used, a save without a selected account is refused.
                if (err == 0 && usingContaList) {
                    Conta selectedItem = (Conta) contaSpinner.getSelectedItem();
                    if (selectedItem == null) {
                        AppHelpers.showToast(R.string.conta_nao_informada, activity, Toast.LENGTH_SHORT);
                        err = 1;
                    } else {
                        lancamento.contaId = selectedItem.id;
                    }
                }
                if ( err ==0) {
                    // An empty description takes the category label, or the generic income/expense
                    // text when that label is empty.
                    if ( lancamento.documento.equals( "")) {
                        lancamento.documento = lancamento.getCategory().label.length() > 0
                        ? lancamento.getCategory().label
                                : VMApp.getResString(lancamento.isCredit() ? R.string.receitas : R.string.despesas);
                    }

                    // A negative value stops the save and keeps the dialog open.
                    if ( lancamento.valor < 0) {
                        err = 1;
                    } else {
                        lancamento.observacao = AppHelpers.readTrimmedText(numeroDocEdit);
                        lancamento.dataVencimento.setMillis(dataPicker.selectedDate.getTime());
                        lancamento.confirmado = conciliadoCheck.isChecked() ? "S" : "N";
                        lancamento.referencia = AppHelpers.readTrimmedText(observacaoEdit);

                        // For isBxts entries, changing the value or the due date (compared as date
                        // strings) against the constructor's copy is refused.
                        if (lancamento.isBxts()) {
                            if (lancamento.valor != lancamentoOriginal.valor ||
                                    !lancamento.dataVencimento.toDateString().equals(lancamentoOriginal.dataVencimento.toDateString())) {
                                AppHelpers.toastString(activity, R.string.alteracao_indisponivel_para_pagamento_de_parcela, activity, Toast.LENGTH_LONG);
                                err = 1;
                            }
                        }
                        if ( err ==0) {
                            DatabaseHelper db = DatabaseHelper.getInstance(activity);

                            // Sem categoria: usa a categoria padrao do tipo
                            if (lancamento.category != null) {
                                // Without a category, BudgetCategory.selectOther supplies the
                                // default one for the type. parcela and sequence always come from
                                // whichever category is used.
                                lancamento.parcela = lancamento.category.iconIndex;
                                lancamento.sequence = lancamento.category.recordId;
                            } else {
                                BudgetCategory cat = BudgetCategory.selectOther(db, lancamento.isCredit());
                                lancamento.parcela = cat.iconIndex;
                                lancamento.sequence = cat.recordId;
                            }

                            // With onSaveListener set, the caller receives the filled entry and
                            // handles saving. Otherwise the entry is saved here and onSaveCallback
                            // is notified.
                            if ( onSaveListener != null ) {
                                onSaveListener.onSave(lancamento); // delegate to caller
                            } else {
                                db.saveLancamento(lancamento);
                                if (onSaveCallback != null) {
                                    onSaveCallback.onSaved(lancamento);
                                }
                            }

                            if (usingContaList) {
                                Conta selectedItem = (Conta) contaSpinner.getSelectedItem();
                                // The selected account id is stored as an int, or 0 when none is
                                // selected. 0 is read back by the loader as no preference, because
                                // it only searches ids above 0.
                                long mruConta = (selectedItem != null) ? selectedItem.id : 0;
                                // Atualiza o ultimo informado
                                Prefs.putInt("mru_conta_lanc_avulsto", (int) mruConta);
                            }
                        }
                    }
                }
            }
            // Closing only here keeps the form open after any failed check.
            if (err == 0) {
                dialog.dismiss();
            }
        }
    };

        /**
         * Starts the loader before showing the dialog. Field values appear once onPostExecute
         * runs, so they may briefly show layout defaults.
         */
        public void show() {
        //  Executa a carga assincronamente
        ContaDataLoader taskLoadFields = new ContaDataLoader(this.activity);
        taskLoadFields.execute();

        dialog.show();
        // getButton returns the button only after dialog.show(), so this line must follow it. The
        // new click listener replaces the builder's default dismiss behavior.
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(saveClickListener);
    }
}
