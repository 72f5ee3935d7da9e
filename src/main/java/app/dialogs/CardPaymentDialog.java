/*
 * Builds a non-cancelable dialog for paying a card from another account. The constructor inflates
 * the layout and keeps its account spinner, date picker and value field, and payClick validates
 * the input and records the payment. One payment becomes two entries with the same amount and due
 * date, both coded "PGC": an "R" entry on the card and a "D" entry on the chosen account. Both are
 * written together through swapLancamentos. payClick is not attached here, and it only dismisses
 * the dialog once everything has been saved.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.sales.ui.ContaSpinnerAdapter;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.listener.DreamCallback;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import java.util.List;

public class CardPaymentDialog {

    public final Activity activity;
    public DreamCallback callback;
    public Conta card;
    public Spinner accountSpinner;
    public DateDisplayPicker datePicker;
    public EditText valueField;
    public ContaSpinnerAdapter accountAdapter;
    public final AlertDialog dialog;
    public List<Conta> accounts;

    public CardPaymentDialog(Activity activity, Conta card, DreamCallback callback) {

        // The buttons are created with null listeners, and a null listener just closes the dialog;
        // the click logic lives in the separate payClick field.
        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();


        View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_pagto_cartao, null);
        dialog.setView(view);

        this.activity = activity;
        this.card = card;
        this.callback = callback;

        accountSpinner = (Spinner) view.findViewById(R.id.cmb_conta);
        datePicker = (DateDisplayPicker) view.findViewById(R.id.edt_conta_lanc_data_lanc);
        valueField = (EditText) view.findViewById(R.id.edt_conta_lanc_valor);

    }

    public View.OnClickListener payClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean callerIsOk = true;

            Transaction transaction = new Transaction();

            try {

                // A blank or non-numeric value throws here and the catch returns after a toast, so
                // nothing is saved. For example, "12.50" parses to 12.5, while "12,50" fails.
                transaction.valor = Double.parseDouble(valueField.getText().toString());

            } catch (Exception ex) {

                Toast.makeText(activity, VMApp.resString(R.string.o_valor_e_invalido), Toast.LENGTH_SHORT).show();
                callerIsOk = false;

                // Cai fora se der erro, sacou mané?
                if (!callerIsOk) return;
            }

            // If no account is selected, a toast is shown and callerIsOk stays false, so the final
            // check keeps the dialog open and nothing is written.
            Conta conta = (Conta) accountSpinner.getSelectedItem();
            if (conta == null) {

                Toast.makeText(activity, VMApp.resString(R.string.conta_nao_informada), Toast.LENGTH_SHORT).show();
                callerIsOk = false;

            } else {

                // A negative amount returns silently, with no toast and no save. Zero passes and
                // is recorded.
                if (transaction.valor < 0) {

                    callerIsOk = false;
                    return;
                }

                DatabaseHelper helper = DatabaseHelper.getInstance(activity);

                // Cartão
                transaction.contaId = card.id;
                // This is the card side: a receipt entry on card.id, filed under the other-income
                // category, whose recordId goes into sequence.
                transaction.tipo = "R";
                transaction.codigoTipo = "PGC";
                transaction.documento = activity.getString(R.string.pagamento_fatura);
                BudgetCategory other = BudgetCategory.otherIncome(helper);
                transaction.sequence = other.recordId;
                transaction.dataVencimento.setMillis(datePicker.selectedDate.getTime());

                // Conta corrente
                Transaction accountTransaction = new Transaction();
                // This is the paying-account side: a debit entry under the other-expense category.
                // Its documento appends the card name, giving for example the invoice-payment
                // label followed by a space and card.nome.
                accountTransaction.contaId = conta.id;
                accountTransaction.tipo = "D";
                accountTransaction.codigoTipo = "PGC";
                accountTransaction.documento = activity.getString(R.string.pagamento_fatura) + " " + card.nome;
                other = BudgetCategory.otherExpense(helper);
                accountTransaction.sequence = other.recordId;
                accountTransaction.dataVencimento.setMillis(datePicker.selectedDate.getTime());
                // The card's amount is copied so that both sides carry the same value.
                accountTransaction.valor = transaction.valor;

                // Both entries go to swapLancamentos in a single call, with the card entry first.
                helper.swapLancamentos(transaction, accountTransaction);

                if (callback != null) {

                    // onSaved receives null rather than either entry.
                    callback.onSaved(null);
                }
            }

            // Cai fora do listener se houver algum erro de validação
            if (!callerIsOk) return;
            // This line is reached only when every check passed and both entries were handed to
            // the database helper.
            dialog.dismiss();
        }
    };
}
