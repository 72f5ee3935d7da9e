/*
 * Confirm handler for the installment edit dialog. It writes the typed value and the chosen
 * PaymentMethod into a CartLine, then refreshes the owning InstallmentAdapter.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.math.BigDecimal;

import app.sales.db.CartLine;
import app.sales.db.PaymentMethod;

/**
 * Clique no confirmar do dialogo para editar valores
 */
public class ValueEditClickListener implements DialogInterface.OnClickListener {
    public final EditText valueInput;
    public final CartLine item;
    public final Spinner typeSpinner;
    public final InstallmentPaymentDialog.InstallmentAdapter listener;

    public ValueEditClickListener(InstallmentPaymentDialog owner, EditText valueInput, CartLine item, Spinner typeSpinner, InstallmentPaymentDialog.InstallmentAdapter listener) {
        this.valueInput = valueInput;
        this.item = item;
        this.typeSpinner = typeSpinner;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Double value = Double.valueOf(valueInput.getText().toString());
            // The CartLine's quantity field holds the typed amount and its product field holds the
            // selected PaymentMethod.
            item.quantity = BigDecimal.valueOf(value.doubleValue());
            item.product = (PaymentMethod) typeSpinner.getSelectedItem();
            // The down payment is recalculated before the list is invalidated, so redrawn rows
            // show the new totals.
            listener.downPayment.recalculate();
            listener.notifyDataSetInvalidated();
            dialog.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
