/*
 * Copies the typed amount, the picked due date and the selected payment method into one
 * PaymentTotals, saves it through the sale form's payment adapter and refreshes the list.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lannotro.vendas.dlg.DateDisplayPicker;

import java.math.BigDecimal;

import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTotals;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final PaymentTotals payment;
	public final SaleForm.PaymentAdapter listAdapter;
	public final EditText amountField;
	public final DateDisplayPicker datePicker;
	public final Spinner statusSpinner;

	public ConfirmClickListener(SaleForm form,
								EditText editText,
								PaymentTotals income,
								DateDisplayPicker datePicker,
								Spinner spinner,
								SaleForm.PaymentAdapter adapter) {

		amountField = editText;
		payment = income;
		this.datePicker = datePicker;
		statusSpinner = spinner;
		listAdapter = adapter;
	}

	public void onClick(DialogInterface dialog, int which) {

		try {
			// The amount is parsed first, so text such as "12,50" or an empty field throws before
			// the payment is touched; only a toast follows and dismiss is skipped.
			Double amount = Double.valueOf(amountField.getText().toString());
			payment.dueDate.setMillis(datePicker.selectedDate.getTime());
			// The spinner's items must be PaymentMethod objects for this cast.
			payment.account = (PaymentMethod) statusSpinner.getSelectedItem();
			payment.setAmount(BigDecimal.valueOf(amount));
			listAdapter.savePayment(payment);
			listAdapter.notifyDataSetInvalidated();
			dialog.dismiss();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			Toast.makeText(amountField.getContext(), "Valor inválido", Toast.LENGTH_SHORT).show();
		}
	}
}
