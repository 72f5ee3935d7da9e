/*
 * Builds a non-cancelable dialog showing incomes, expenses and balance as currency, with an OK
 * button that only dismisses it; the caller shows the dialog field.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.ui.FlexHelper;
import app.util.AppUtils;

public class BalanceDialog {

	public final Dialog dialog;

	public BalanceDialog(Activity activity, double incomes, double expenses, double balance) {
		int resourceId = R.layout.activity_dialog_receita_despesa_saldo;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(resourceId, null);
		TextView incomeView = (TextView) layout.findViewById(R.id.txt_vlr_receitas);
		TextView expenseView = (TextView) layout.findViewById(R.id.txt_vlr_despesas);
		TextView balanceView = (TextView) layout.findViewById(R.id.txt_vlr_saldo);

		incomeView.setText(AppUtils.formatCurrency(incomes));
		expenseView.setText(AppUtils.formatCurrency(expenses));
		balanceView.setText(AppUtils.formatCurrency(balance));
		// Expense text colour is chosen by FlexHelper from the amount.
		FlexHelper.setTextValueColor(expenseView, expenses);
		// Only a negative balance gets the negative border background and white text: -0.01 is
		// highlighted, 0.0 keeps the layout's look.
		if (balance < 0) {
			balanceView.setBackgroundResource(R.drawable.border_ui_flex_negativo);
			balanceView.setTextColor(Color.WHITE);
		}

		dialog = new AlertDialog.Builder(activity)

				.setCancelable(false)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface localDialogInterface, int which) {
						localDialogInterface.dismiss();
					}
				})
				.create();
	}

}
