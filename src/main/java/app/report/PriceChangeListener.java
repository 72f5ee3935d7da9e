/*
 * Applies a percentage typed in a dialog to every price row in the activity's adapter and writes
 * each adjusted price into the item's markup. If the adapter is not yet in price-change mode, it
 * also shows the confirm and cancel buttons and wires their listeners.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.PriceTableItem;
import app.util.AppUtils;

public class PriceChangeListener implements DialogInterface.OnClickListener {
    public final HomeAtualizacaoPrecosActivity activity;
    public final EditText amountField;

    public PriceChangeListener(HomeAtualizacaoPrecosActivity activity, EditText amount) {
        this.activity = activity;
        this.amountField = amount;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Empty or non-numeric input throws NumberFormatException, which skips every update
            // and the dismiss call below.
            final double percent = Double.parseDouble(amountField.getText().toString());
            for (int i = 0; i < activity.adapter.getCount(); i++) {
                final PriceTableItem item = activity.adapter.getPrecoItem(i);
                if (item != null) {
                    double price = item.unitPrice;
                    double adjust = (price * percent) / 100;
                    // For example, unitPrice 10.00 with 15 gives an adjust of 1.50 and a markup of
                    // 11.50; a negative percent lowers the price.
                    item.markup = AppUtils.round(price + adjust, 2);
                }
            }
            // Listeners are attached only on the first change, when the adapter is not already in
            // price-change mode.
            if (!activity.adapter.modoMudaPreco) {
                activity.setOptionsVisible(true);
                ((Button) activity.findViewById(R.id.btnOkMudarPreco)).setOnClickListener(new PriceUpdateClickListener2(activity));
                ((Button) activity.findViewById(R.id.btnCancelarMudarPreco)).setOnClickListener(new AtualizacaoPrecosClickListener(activity));
            }
            dialog.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
