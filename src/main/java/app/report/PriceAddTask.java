/*
 * Dialog button handler that starts a new AddProductsTask, an inner class bound to the activity,
 * each time the button is pressed.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstTabPrecosAdicionarProdActivity;

public class PriceAddTask implements DialogInterface.OnClickListener {

    public final HomeLstTabPrecosAdicionarProdActivity activity;

    public PriceAddTask(HomeLstTabPrecosAdicionarProdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.new AddProductsTask(activity).execute();
    }
}
