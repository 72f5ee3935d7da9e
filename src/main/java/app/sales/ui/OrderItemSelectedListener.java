/*
 * Stores the freight type chosen in a spinner on the open sales order.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.KeyValue2;

public class OrderItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final PedidoVendaActivity2 activity;

    public OrderItemSelectedListener(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override public void onItemSelected(AdapterView<?> spinner, View selectedView, int position, long id) {
        // The selected item is read, not the position, and it must be a KeyValue2.
        KeyValue2 keyValue = (KeyValue2) spinner.getSelectedItem();

        activity.state.pedido.freightType = keyValue.key;

        // For an order that is not new, totals are recalculated and observers notified; a new
        // order only records the key.
        if (!activity.state.isNew) {
            activity.state.pedido.recalculate();
            activity.state.pedido.listeners.notifyObservers();
        }
    }

    @Override public void onNothingSelected(AdapterView<?> spinner) {

    }
}
