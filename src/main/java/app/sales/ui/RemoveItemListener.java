/*
 * Dialog click handler that removes one item from the activity's current order, recalculates the
 * order and notifies its observers so views showing it refresh.
 */
package app.sales.ui;

import android.content.DialogInterface;

import app.sales.db.Order2;
import app.sales.db.OrderItem3;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

public class RemoveItemListener implements DialogInterface.OnClickListener
{
    public final PedidoVendaActivity2 activity;
    public final OrderItem3 item;

    public RemoveItemListener(PedidoVendaActivity2 activity, OrderItem3 item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        Order2 order = activity.state.pedido;
        // List.remove drops the first equal element and does nothing if it is absent;
        // recalculation follows so totals match the remaining items.
        order.items.remove(this.item);
        activity.state.pedido.recalculate();
        activity.state.pedido.listeners.notifyObservers();
    }
}
