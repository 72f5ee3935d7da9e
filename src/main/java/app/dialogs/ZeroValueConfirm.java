/*
 * Callback for a yes/no prompt about a zero-value item. A true answer turns off the
 * alertar_valor_zero_item_venda preference, and either answer then confirms the item on the host
 * dialog.
 */
package app.dialogs;

import app.listener.BooleanCallback;
import app.sales.db.OrderItem3;
import app.sales.db.Prefs;

public class ZeroValueConfirm implements BooleanCallback {

    public final ProductItemDialog host;
    public final OrderItem3 item;

    public ZeroValueConfirm(ProductItemDialog host, OrderItem3 item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onResult(Boolean param) {
        if (param)
            // Stop warning about zero-value items.
            Prefs.putBoolean("alertar_valor_zero_item_venda", false);

        // This has been confirmed.
        host.confirmItem(item);
    }
}
