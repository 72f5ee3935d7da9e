/*
 * Duplicates an order item when a dialog button is clicked. The item's product snapshot is copied
 * field by field into a new snapshot, and the item itself is copied into a new OrderItem3 with
 * itemId 0 and that new snapshot. The copy is inserted at the given position in the order's item
 * list. The order is then recalculated and its observers are notified.
 */
package app.sales.ui;

import android.content.DialogInterface;

import app.sales.db.OrderItem3;
import app.sales.db.ProductSnapshot;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;

public class PedidoItemCopyListener implements DialogInterface.OnClickListener {
    public final PedidoVendaActivity2 activity;
    public final int position;
    public final OrderItem3 item;

    public PedidoItemCopyListener(PedidoVendaActivity2 pedidoVendaActivity2, OrderItem3 item, int position) {
        this.activity = pedidoVendaActivity2;
        this.item = item;
        this.position = position;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // first duplicate the product snapshot
        ProductSnapshot product = new ProductSnapshot();
        // The item's product snapshot is held in its order field.
        ProductSnapshot aux = item.order;
        product.id = aux.id;
        product.webId = aux.webId;
        product.code = aux.code;
        product.reference = aux.reference;
        product.supplierReference = aux.supplierReference;
        product.salePrice = aux.salePrice;
        product.brand = aux.brand;
        product.unitId = aux.unitId;
        product.realStock = aux.realStock;
        product.volume = aux.volume;
        product.height = aux.height;
        product.timestamp = aux.timestamp;
        product.technicalData = aux.technicalData;
        product.costValue = aux.costValue;
        product.commission = aux.commission;
        product.active = aux.active;
        // now duplicate the contents of the order item itself and insert it into the item list in syncContext
        OrderItem3 newItem = new OrderItem3();
        // copyFrom runs first, then itemId and order are overwritten, so the copy shares neither
        // the id nor the snapshot object with the source.
        newItem.copyFrom(item);
        newItem.itemId = 0L;
        newItem.order = product;
        // position must be between 0 and the list size, or List.add throws
        // IndexOutOfBoundsException.
        activity.state.pedido.items.add(position, newItem);

        // The order is recalculated before observers are notified, so they see the updated totals.
        activity.state.pedido.recalculate();
        activity.state.pedido.listeners.notifyObservers();
    }
}
