/*
 * Edits an income or expense entry (a Transaction) in a dialog. The constructor inflates the form,
 * checks the radio button that matches the entry's tipo, and starts LoadEntryTask. That task loads
 * the entry's category in the background and then fills the description, date and value fields.
 * show() attaches the OK handler, which checks the input, writes it back into the same Transaction
 * object, saves it with saveLancamento and notifies the DreamCallback. Cancel has no handler of
 * its own and just closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.listener.DreamCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.ui.AppHelpers;

public class DreamEntryDialog {
   /**
    * The checks run in this order: a type must be chosen, the trimmed description must not be
    * empty, and the value must parse and be at least zero. Each failure returns before dismiss, so
    * the dialog stays open.
    */
   public View.OnClickListener confirmListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         boolean saved = false;
         boolean incomeChecked = incomeButton.isChecked();
         if(!incomeChecked && !expenseButton.isChecked()) {
            AppHelpers.toastString(activity, R.string.receita_despesa_nao_informado, activity, 1);
         } else if(descriptionField.getText().toString().trim().length() == 0) {
            AppHelpers.showToast(R.string.descricao_invalida1, activity, 0);
         } else {
            boolean validValue = true;
            try {
               // The parsed value is stored on entry before the sign check, so a rejected negative
               // value still stays on the caller's Transaction. An empty field throws here and
               // shows the invalid-value toast.
               entry.valor = Double.parseDouble(valueField.getText().toString());
            } catch (Exception e) {
               AppHelpers.showToast(R.string.o_valor_e_invalido, activity, 0);
               validValue = false;
            }

            // a negative value keeps the dialog open without a message
            if(validValue && !(entry.valor < 0.0)) {
               String tipo;
               // Income maps to "R". Anything else, which at this point can only be the expense
               // button, maps to "D". These are the same codes the constructor reads.
               if(incomeButton.isChecked()) {
                  tipo = "R";
               } else {
                  tipo = "D";
               }

               entry.tipo = tipo;
               entry.documento = descriptionField.getText().toString().trim();
               entry.dataVencimento.setMillis(datePicker.selectedDate.getTime());
               DatabaseHelper db = DatabaseHelper.getInstance(activity);
               // The category is picked by selectOther from the entry's credit or debit side, not
               // by the user. Its iconIndex goes into parcela and its recordId into sequence, the
               // field LoadEntryTask uses to look the category up.
               BudgetCategory category = BudgetCategory.selectOther(db, entry.isCredit());
               entry.parcela = category.iconIndex;
               entry.sequence = category.recordId;
               db.saveLancamento(entry);
               if(callback != null) {
                  callback.onSaved(entry);
               }

               saved = true;
            }
         }

         if(!saved) {
            return;
         }
         dialog.dismiss();
      }
   };
   public final AlertDialog dialog;
   public final Activity activity;
   public Transaction entry;
   public DreamCallback callback;
   public RadioButton incomeButton;
   public RadioButton expenseButton;
   public AutoCompleteTextView descriptionField;
   public DateDisplayPicker datePicker;
   public EditText valueField;

   public DreamEntryDialog(Activity activity, Transaction entry, DreamCallback callback) {
      // Cancel keeps its default behaviour and dismisses the dialog. setCancelable(false) blocks
      // closing by back press or by touching outside.
      this.dialog = new AlertDialog.Builder(activity).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
      View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_sonho_lanc, null);
      this.dialog.setView(view);
      this.activity = activity;
      this.entry = entry;
      this.callback = callback;
      this.incomeButton = (RadioButton)view.findViewById(R.id.rb_receita);
      this.expenseButton = (RadioButton)view.findViewById(R.id.rb_despesa);
      // tipo is dereferenced here, so it must not be null. A value other than "R" or "D" leaves
      // both buttons unchecked, which forces a choice before OK succeeds.
      this.incomeButton.setChecked(entry.tipo.equals("R"));
      this.expenseButton.setChecked(entry.tipo.equals("D"));
      this.descriptionField = (AutoCompleteTextView)view.findViewById(R.id.edt_conta_lanc_desc);
      this.datePicker = (DateDisplayPicker)view.findViewById(R.id.edt_conta_lanc_data_lanc);
      this.valueField = (EditText)view.findViewById(R.id.edt_conta_lanc_valor);
      // The task starts at once, even before show(), and the fields are filled whenever it
      // finishes.
      new LoadEntryTask(activity).execute();
   }

   public void show() {
      this.dialog.show();
      // Setting the positive button's listener after show() replaces its automatic dismissal, so
      // confirmListener decides when the dialog closes.
      this.dialog.getButton(-1).setOnClickListener(this.confirmListener);
   }

   public class LoadEntryTask extends AsyncTask<Void, Void, Void> {
      public Activity activity;

      public LoadEntryTask(Activity activity) {
         this.activity = activity;
      }

      @Override
      public Void doInBackground(Void... params) {
         // Runs off the main thread and only changes the entry. All view updates are left to
         // onPostExecute.
         DatabaseHelper db = DatabaseHelper.getInstance(this.activity);
         Transaction entry = DreamEntryDialog.this.entry;
         entry.category = db.getFinancialCategory(entry.sequence);
         return null;
      }

      @Override
      public void onPostExecute(Void result) {
         descriptionField.setText(entry.documento);
         // An empty description is replaced with default text chosen by isCredit(): a credit shows
         // R.string.deposito and a debit shows R.string.saque.
         if(TextUtils.isEmpty(entry.documento)) {
            int textId;
            if(entry.isCredit()) {
               textId = R.string.deposito;
            } else {
               textId = R.string.saque;
            }

            descriptionField.setText(VMApp.getResourceString(textId));
         }

         datePicker.showDate(entry.dataVencimento.date, this.activity);
         // String.valueOf on a double always prints a decimal part, so a value of 0 appears as
         // "0.0" in the field.
         valueField.setText(String.valueOf(entry.valor));
      }
   }
}
