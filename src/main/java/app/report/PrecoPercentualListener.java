/*
 * Applies a percentage typed into a dialog to every price table item: each item's markup becomes
 * its unit price raised by that percentage, rounded to two decimals. If the adapter is not yet
 * showing price changes, it also reveals the options panel and wires its confirm and cancel
 * buttons.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.PriceTableItem;
import app.util.AppUtils;

public class PrecoPercentualListener implements DialogInterface.OnClickListener {
	final public HomeLstTabPrecosItensActivity activity;
	final public EditText editText;
	
	public PrecoPercentualListener(HomeLstTabPrecosItensActivity context, EditText et) {
		this.activity=context;
		this.editText=et;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			double pct = Double.parseDouble(editText.getText().toString());
			for (int i = 0; i < activity.priceItemAdapter.getCount(); i++) {
				PriceTableItem item = activity.priceItemAdapter.getItemAt(i);
				if(item==null) continue;
				double baseValue = item.unitPrice;
				// For example, a unit price of 10.00 at 15 percent gives 10 + 150 / 100 = 11.50. A
				// negative percentage lowers the markup, and unitPrice itself is left unchanged.
				item.markup = AppUtils.round(baseValue + (baseValue * pct) / 100,2);
			}
			if (activity.priceItemAdapter.showPriceChange == false) {
				activity.setOptionsPanelVisible(true) ;
				Button btnOk = (Button) activity.findViewById(R.id.btnOkMudarPreco);
				btnOk.setOnClickListener(new PriceUpdateClickListener3(activity));
				Button btnCancel = (Button) activity.findViewById(R.id.btnCancelarMudarPreco);
				btnCancel.setOnClickListener(new TabPrecosClickListener(activity));
			}
			dialog.dismiss();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
