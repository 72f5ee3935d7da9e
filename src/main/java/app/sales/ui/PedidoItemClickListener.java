/*
 * Opens a ProductItemDialog for the order item tapped in a list, working on the activity's current
 * pedido. When the dialog reports back through onAttachmentReady, the pedido is recalculated
 * first. Only then are its observers notified, so they see the updated values.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.dialogs.ProductItemDialog;
import app.listener.AttachmentListener;
import app.sales.db.OrderItem3;

public class PedidoItemClickListener implements AdapterView.OnItemClickListener {

    public final PedidoVendaActivity2 activity;

    public PedidoItemClickListener(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        OrderItem3 pedidoItem = (OrderItem3) adapterView.getItemAtPosition(position);
        if (pedidoItem == null) {
            return;
        }

        new ProductItemDialog(activity, activity.state.pedido, pedidoItem, false, null, new AttachmentListener() {

            @Override
            public void onAttachmentReady(OrderItem3 item) {
                activity.state.pedido.recalculate();
                activity.state.pedido.listeners.notifyObservers();
            }
        }).show();
    }

}
