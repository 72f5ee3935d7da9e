/*
 * Handles the confirm button of a payment edit dialog. It parses the typed amount and copies the
 * chosen due date and payment method into the PaymentTotals item. It then saves the item through
 * the form's payment adapter and dismisses the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.lannotro.vendas.dlg.DateDisplayPicker;

import java.math.BigDecimal;

import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTotals;

public class SaveValueListener implements DialogInterface.OnClickListener {

    public final SaleForm owner;
    public final EditText input;
    public final PaymentTotals item;
    public final DateDisplayPicker picker;
    public final Spinner spinner;

    public SaveValueListener(SaleForm form, EditText ed, PaymentTotals p, DateDisplayPicker picker, Spinner spinner) {
        this.owner = form;
        this.input = ed;
        this.item = p;
        this.picker = picker;
        this.spinner = spinner;
    }

    public void onClick(DialogInterface dialog, int id) {
        try {
            // Double.valueOf throws NumberFormatException on empty or non-numeric text such as
            // 1,5. The catch then skips every later step, so no field of item changes and
            // savePayment is not called.
            Double value = Double.valueOf(input.getText().toString());
            this.item.dueDate.setMillis(picker.selectedDate.getTime());
            this.item.account = (PaymentMethod) spinner.getSelectedItem();
            // BigDecimal.valueOf uses the double's shortest decimal string, so 2.5 is stored as
            // 2.5.
            this.item.setAmount(BigDecimal.valueOf(value.doubleValue()));
            owner.paymentAdapter.savePayment(this.item);

            dialog.dismiss();
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

    }

}
