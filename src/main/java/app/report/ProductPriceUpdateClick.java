/*
 * Dialog button handler that starts a new UpdatePricesTask, an inner class bound to the activity,
 * each time the button is pressed.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;

public class ProductPriceUpdateClick implements DialogInterface.OnClickListener {
    public final HomeAtualizacaoPrecosActivity activity;

    public ProductPriceUpdateClick(HomeAtualizacaoPrecosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.new UpdatePricesTask(activity).execute();
    }
}
