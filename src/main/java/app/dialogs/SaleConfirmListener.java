/*
 * Handles the confirm button of a payment entry dialog: it parses the typed amount, copies the
 * picked due date and PaymentMethod into the PaymentTotals, adds it to the owner SaleForm's
 * payment adapter and dismisses.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTotals;

import com.lannotro.vendas.dlg.DateDisplayPicker;

import java.math.BigDecimal;

public class SaleConfirmListener implements DialogInterface.OnClickListener{

    public final SaleForm owner;
    public final EditText amountField;
    public final PaymentTotals sale;
    public final DateDisplayPicker datePicker;
    public final Spinner unitSpinner;

    public SaleConfirmListener(SaleForm saleForm, EditText amountField, PaymentTotals sale, DateDisplayPicker activeDateEditText, Spinner unitSpinner) {

        this.owner = saleForm;
        this.amountField = amountField;
        this.sale = sale;
        this.datePicker = activeDateEditText;
        this.unitSpinner = unitSpinner;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        //adiciona o item
        try {
            // Parsing comes first, so empty or non-numeric text raises NumberFormatException
            // before sale is changed; a toast is shown and d.dismiss is not called here.
            Double dbl = Double.valueOf(amountField.getText().toString());

            sale.dueDate.setMillis(datePicker.selectedDate.getTime());
            sale.account = (PaymentMethod) unitSpinner.getSelectedItem();
            // BigDecimal.valueOf goes through the double's string form, so a typed 10.1 stays
            // 10.1.
            sale.setAmount(BigDecimal.valueOf(dbl.doubleValue()));



            owner.paymentAdapter.addPayment(sale);
            d.dismiss();
        }catch (NumberFormatException e){
            e.printStackTrace();
            Toast.makeText(amountField.getContext(), "Valor inválido", Toast.LENGTH_SHORT).show();
        }
    }
}
