/*
 * Gathers the values of the host's selectedItems map, in the map's iteration order, passes them to
 * the host listener and dismisses the dialog. With no listener set, a click does nothing and the
 * dialog stays open.
 */
package app.dialogs;

import android.view.View;

import app.sales.db.OrderItem3;

import java.util.ArrayList;
import java.util.Map;

public class SalvarItensListener implements View.OnClickListener {

    public final ProductSearchDialog host;

    public SalvarItensListener(ProductSearchDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        if (host.listener != null) {
            ArrayList<OrderItem3> selectedItems = new ArrayList<OrderItem3>();

            for (Map.Entry<?, OrderItem3> entry : host.selectedItems.entrySet()) {
                selectedItems.add(entry.getValue());
            }

            host.listener.onActionConfirmed(selectedItems);
            host.dialog.dismiss();
        }
    }
}
