/*
 * Click handler that passes the stored activity and order to PedidoShareHelper.perguntarAssinatura
 * when tapped.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import app.sales.db.Order2;

public final class DetailsClickListener implements View.OnClickListener {

    public final Activity activity;
    public final Order2 item;

    public DetailsClickListener(Activity activity, Order2 order) {
        this.activity = activity;
        this.item = order;
    }

    /**
     * The clicked view is ignored; the order is fixed when the listener is built.
     */
    @Override
    public void onClick(View view) {
        PedidoListFragment.PedidoShareHelper.perguntarAssinatura(this.activity, this.item);
    }

}
