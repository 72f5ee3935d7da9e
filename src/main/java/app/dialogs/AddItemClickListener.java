/*
 * Handles the confirm button of an add-item dialog. It reads the typed number, stores it as the
 * cart line's quantity together with the product picked in the spinner, and appends the line to
 * the down-payment tracker of the installment adapter. It then recalculates, refreshes the list
 * and closes the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.math.BigDecimal;

import app.sales.db.CartLine;
import app.sales.db.PaymentMethod;

public class AddItemClickListener implements DialogInterface.OnClickListener {

    public final EditText priceField;
    public final CartLine priceItem;
    public final Spinner productSpinner;
    public final InstallmentPaymentDialog.InstallmentAdapter adapterHolder;

    public AddItemClickListener(InstallmentPaymentDialog holder, EditText priceField, CartLine priceItem, Spinner productSpinner, InstallmentPaymentDialog.InstallmentAdapter adapterHolder) {
        this.priceField = priceField;
        this.priceItem = priceItem;
        this.productSpinner = productSpinner;
        this.adapterHolder = adapterHolder;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        try {
            // Empty or non-numeric text makes Double.valueOf throw NumberFormatException. Every
            // later step is then skipped, so the line is not added and dismiss is not called.
            final Double newPrice = Double.valueOf(priceField.getText().toString());
            priceItem.quantity = BigDecimal.valueOf(newPrice);
            priceItem.product = (PaymentMethod) productSpinner.getSelectedItem();
            adapterHolder.downPayment.entries.add(priceItem);
            adapterHolder.downPayment.recalculate();
            adapterHolder.notifyDataSetInvalidated();
            dialog.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
