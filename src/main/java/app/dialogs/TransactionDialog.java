/*
 * Builds a non-cancelable dialog to create or edit one Transaction, with an optional account
 * selector. The constructor wires the views and helper buttons and starts LoadTask. LoadTask reads
 * the categories, plus the accounts when they are shown, in the background, then fills every field
 * from the transaction on the main thread. show() attaches saveClick to OK. saveClick validates
 * the input, writes the fields back into the same Transaction object, and then either hands it to
 * saveCallback or saves it and notifies callback. The last account used is kept in preferences
 * under mru_conta_lanc_avulsto and preselected next time.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.sales.ui.CatFinanAdapter;
import app.sales.ui.ContaSpinnerAdapter;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.sales.db.Transaction;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.listener.TransferCallback;
import app.listener.ValueCallback;
import app.util.AppUtils;
import app.ui.AppHelpers;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import java.util.List;

public class TransactionDialog {

    public final Activity activity;
    public Transaction transaction;
    public DreamCallback callback;
    /**
     * When set, saveCallback takes over persistence: saveClick passes the transaction to it and
     * neither saves nor calls callback. The constructor does not set it.
     */
    public TransferCallback saveCallback;

    public TextView titleView;
    public AutoCompleteTextView descriptionField;
    public EditText docNumberField;
    public DateDisplayPicker datePicker;
    public EditText valueField;
    public CheckBox reconciledCheck;
    public EditText noteField;
    public ImageView configButton;
    public ImageView categoryButton;
    public ImageView calcButton;
    public Spinner accountSpinner;

    /**
     * showAccount also decides whether saveClick reads the spinner and whether LoadTask loads and
     * selects accounts.
     */
    public boolean showAccount;
    public CatFinanAdapter amountAdapter;
    public final AlertDialog dialog;
    public List<Conta> accounts;
    public ContaSpinnerAdapter accountAdapter;


    public TransactionDialog(Activity activity, Transaction txn, boolean showAccount, DreamCallback callback) {

        // The buttons start with null listeners so that show() can replace the positive one with
        // saveClick, which keeps the dialog open when validation fails.
        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();


        View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_conta_lanc, null);
        dialog.setView(view);

        this.activity = activity;
        this.transaction = txn;
        this.callback = callback;

        this.showAccount = showAccount;

        // When accounts are hidden, the whole selector row is removed from the layout, not just
        // made invisible.
        view.findViewById(R.id.vw_sel_conta).setVisibility(showAccount ? View.VISIBLE : View.GONE);
        accountSpinner = (Spinner) view.findViewById(R.id.cmb_conta);

        View headerMarker = view.findViewById(R.id.vw_header_marker);
        titleView = (TextView) view.findViewById(R.id.txt_label_lancamento);
        descriptionField = (AutoCompleteTextView) view.findViewById(R.id.edt_conta_lanc_desc);
        docNumberField = (EditText) view.findViewById(R.id.edt_conta_lanc_numero_doc);
        datePicker = (DateDisplayPicker) view.findViewById(R.id.edt_conta_lanc_data_lanc);
        valueField = (EditText) view.findViewById(R.id.edt_conta_lanc_valor);
        reconciledCheck = (CheckBox) view.findViewById(R.id.chk_conta_lanc_conciliado);
        noteField = (EditText) view.findViewById(R.id.edt_conta_lanc_obs);

        configButton = (ImageView) view.findViewById(R.id.btn_config_cadastros);
        categoryButton = (ImageView) view.findViewById(R.id.btn_list_categorias);
        calcButton = (ImageView) view.findViewById(R.id.btn_calc);
        calcButton.setOnClickListener(calcClick);
        configButton.setOnClickListener(newAccountClick);
        categoryButton.setOnClickListener(categoryClick);

        this.amountAdapter = new CatFinanAdapter(activity);

        // The header uses the payment colour by default and switches to the receipt colour for
        // credit entries.
        int colorId = AppUtils.getColorCompat(R.color.colorPagamento);
        if (transaction.isCredit()) {

            colorId = AppUtils.getColorCompat(R.color.colorRecebimento);
        }
        headerMarker.setBackgroundColor(colorId);

        // Dispara carregamento assíncrono de categorias e contas
        (new LoadTask(activity)).execute();
    }

    public View.OnClickListener calcClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The calculator result is written with String.valueOf; for example, 12.5 becomes
            // "12.5", which saveClick's parseDouble reads back unchanged.
            final CalculatorDialog calcDialog = new CalculatorDialog(activity, new ValueCallback() {

                @Override
                public void onValue(double value) {

                    valueField.setText(String.valueOf(value));
                }
            });

            calcDialog.dialog.show();
        }
    };


    public View.OnClickListener newAccountClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opens CategoryDialog with a null callback, so nothing in this dialog reacts to what
            // is created there.
            final CategoryDialog categoryDialog = new CategoryDialog(activity, null);
            categoryDialog.dialog.show();
        }
    };


    public View.OnClickListener categoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The chosen BudgetCategory arrives through onError. It is kept as descriptionField's
            // tag, which saveClick reads for parcela and sequence, and its label becomes the
            // description. Editing the text later keeps the tag, so the category still applies.
            CategoryPickerDialog dialog = new CategoryPickerDialog(activity, "", new ErrorListener() {
                @Override
                public void onError(Object entity) {


                    BudgetCategory cat = (BudgetCategory) entity;
                    descriptionField.setTag(cat);
                    descriptionField.setText(cat.label);
                }
            });

            dialog.show();
        }
    };

    // Listener para o botão de save da janela
    public View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean callerIsOk = true;

            // A blank or whitespace-only description stops here with a toast.
            if (descriptionField.getText().toString().trim().length() == 0) {

                AppHelpers.showToast(R.string.descricao_invalida1, activity, 0);
                callerIsOk = false;

            } else {

                try {
                    // A non-numeric or blank value returns after a toast; for example, "10,5"
                    // fails while "10.5" gives 10.5.
                    transaction.valor = Double.parseDouble(valueField.getText().toString());
                } catch (Exception ex) {

                    AppHelpers.showToast(R.string.o_valor_e_invalido, activity, 0);
                    callerIsOk = false;

                    // Cai fora se der erro, sacou mané?
                    if (!callerIsOk) return;
                }

                if (showAccount) {

                    // With no account selected, the handler returns before contaId is touched.
                    Conta conta = (Conta) accountSpinner.getSelectedItem();
                    if (conta == null) {

                        AppHelpers.showToast(R.string.o_valor_e_invalido, activity, 0);
                        callerIsOk = false;

                        // Cai fora se der erro, sacou mané?
                        if (!callerIsOk) return;
                    }

                    transaction.contaId = conta.id;
                }

                // A negative amount returns silently. Because this Transaction is edited in place,
                // valor and possibly contaId have already been changed on the caller's object even
                // though nothing is saved.
                if (transaction.valor < 0) {

                    callerIsOk = false;
                    return;
                }

                // docNumberField is stored in observacao and noteField in referencia. LoadTask
                // reads them back the same way, so each value returns to the field it came from.
                transaction.documento = descriptionField.getText().toString().trim();
                transaction.observacao = AppHelpers.readTrimmedText(docNumberField);
                transaction.dataVencimento.setMillis(datePicker.selectedDate.getTime());
                // The reconciled flag is stored as "S" or "N".
                transaction.confirmado = reconciledCheck.isChecked() ? "S" : "N";
                transaction.referencia = AppHelpers.readTrimmedText(noteField);

                DatabaseHelper helper = DatabaseHelper.getInstance(activity);

                BudgetCategory cat = (BudgetCategory) descriptionField.getTag();
                if (cat != null) {

                    transaction.parcela = cat.iconIndex;
                    transaction.sequence = cat.recordId;

                } else {

                    // Without a picked category, the "other" category matching the entry's credit
                    // or debit side supplies parcela and sequence.
                    BudgetCategory other = BudgetCategory.selectOther(helper, transaction.isCredit());

                    transaction.parcela = other.iconIndex;
                    transaction.sequence = other.recordId;
                }

                // Saves data
                if (saveCallback != null) {

                    saveCallback.onSave(transaction);

                } else {

                    // saveLancamento runs before callback.onSaved, which receives the same
                    // transaction object.
                    helper.saveLancamento(transaction);
                    if (callback != null) {

                        callback.onSaved(transaction);
                    }
                }

                // The account is remembered even when saveCallback handled the save. With no
                // selection, 0 is stored, and LoadTask ignores it because it only restores ids
                // above 0.
                if (showAccount) {

                    int contaId = 0;
                    Conta c = (Conta) accountSpinner.getSelectedItem();
                    if (c != null) {

                        contaId = (int) c.id;
                    }

                    Prefs.putInt("mru_conta_lanc_avulsto", contaId);
                }
            }

            // Cai fora do listener se houver algum erro de validação
            if (!callerIsOk) return;
            // The dialog is dismissed only when every check passed and the entry was handed off.
            dialog.dismiss();
        }
    };


    public void show() {

        dialog.show();
        // getButton works only after show(). Attaching saveClick here replaces the default
        // handling, which would close the dialog on any click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(saveClick);
    }


    /**
     * Loads data in doInBackground and touches views only in onPostExecute, which runs on the main
     * thread. Values typed before it finishes are overwritten with the transaction's values.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {

        public Activity activity;
        public List<BudgetCategory> categories;

        public LoadTask(Activity a) {

            activity = a;
        }

        @Override
        public Void doInBackground(Void... voids) {

            DatabaseHelper helper = DatabaseHelper.getInstance(activity);
            categories = helper.listFinancialCategories();

            if (showAccount && accounts == null) {

                // Stored on the outer dialog, so onPostExecute can read it. A list the caller
                // set (the transfer targets) is kept.
                accounts = helper.getContas();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            TransactionDialog self = TransactionDialog.this;

            self.amountAdapter.clear();
            self.amountAdapter.addAll(categories);

            // The title shows the receipt or expense label according to whether the transaction is
            // a credit.
            titleView.setText(VMApp.resString(transaction.isCredit() ? R.string.receita : R.string.despesa));
            descriptionField.setText(transaction.documento);
            docNumberField.setText(transaction.observacao);
            datePicker.showDate(transaction.dataVencimento.date, activity);
            // The amount is shown with String.valueOf; for example, 150 shows as "150.0".
            valueField.setText(String.valueOf(transaction.valor));
            reconciledCheck.setChecked(transaction.isConfirmed());
            noteField.setText(transaction.referencia);

            if (showAccount) {

                self.accountAdapter = new ContaSpinnerAdapter(activity);
                self.accountAdapter.addAll(accounts);
                accountSpinner.setAdapter(self.accountAdapter);

                // Only a stored id above 0 is looked up; otherwise the first row is selected
                // below.
                int lastSelected = Prefs.getInt("mru_conta_lanc_avulsto");

                if (lastSelected > 0) {

                    // Seleciona anterior, by DB ID
                    ContaSpinnerAdapter adapter = (ContaSpinnerAdapter) accountSpinner.getAdapter();
                    if (adapter == null) return;

                    // This is a linear scan by id. A match selects that row and returns, which
                    // skips the fallback to row 0; if the remembered account is no longer listed,
                    // the first row is selected instead.
                    for (int i = 0; i < adapter.getCount(); i++) {

                        Conta entity = adapter.getItem(i);
                        if (entity != null) {
                            if (entity.id == lastSelected) {

                                accountSpinner.setSelection(i);
                                return;
                            }
                        }
                    }
                }

                // Seleciona primeiro se não encontrar anterior
                if (self.accountAdapter.getCount() > 0) {

                    accountSpinner.setSelection(0);
                }
            }

        }
    }
}
