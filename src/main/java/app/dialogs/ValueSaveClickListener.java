/*
 * Dialog button handler that copies an amount, due date and payment method from form widgets into
 * a PaymentTotals. It then saves the entry through the SaleForm payment adapter, refreshes the
 * list and dismisses.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTotals;

import com.lannotro.vendas.dlg.DateDisplayPicker;

import java.math.BigDecimal;

public class ValueSaveClickListener implements DialogInterface.OnClickListener {
    public final EditText amountEdit;
    public final PaymentTotals target;
    public final DateDisplayPicker datePicker;
    public final Spinner spinner;
    public final SaleForm.PaymentAdapter adapterCallback;

    /**
     * The SaleForm argument is not kept.
     */
    public ValueSaveClickListener(SaleForm dialogForm, EditText amountEdit, PaymentTotals target, DateDisplayPicker datePicker, Spinner spinner, SaleForm.PaymentAdapter adapterCallback) {
        this.amountEdit = amountEdit;
        this.target = target;
        this.datePicker = datePicker;
        this.spinner = spinner;
        this.adapterCallback = adapterCallback;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // Double.valueOf parses the raw text. "12.5" works, but empty text or a comma decimal
            // such as "12,5" throws NumberFormatException before target is touched.
            Double amount = Double.valueOf(amountEdit.getText().toString());
            target.dueDate.setMillis(datePicker.selectedDate.getTime());
            // The spinner's selected item must be a PaymentMethod, or this cast throws. That
            // exception is not caught below.
            target.account = (PaymentMethod) spinner.getSelectedItem();
            // BigDecimal.valueOf uses the double's shortest decimal string, so 12.5 becomes
            // exactly 12.5 rather than a long binary expansion.
            target.setAmount(BigDecimal.valueOf(amount.doubleValue()));
            adapterCallback.savePayment(target);
            adapterCallback.notifyDataSetInvalidated();
            dialog.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
