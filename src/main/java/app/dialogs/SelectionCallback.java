/*
 * Records a confirmed order item for one product into a DocumentProductDialog's selection map,
 * then refreshes that dialog's totals and list.
 */
package app.dialogs;

import app.listener.ItemListener3;
import app.sales.db.OrderItem2;
import app.sales.db.ProductSnapshot;
import app.sales.db.SalesOrder;

public class SelectionCallback implements ItemListener3 {

    public final DocumentProductDialog holder;

    public final ProductSnapshot item;

    public SelectionCallback(DocumentProductDialog selectionHolder, ProductSnapshot item) {
        this.holder = selectionHolder;
        this.item = item;
    }

    @Override
    public void onConfirm(SalesOrder order, OrderItem2 selected) {
        // Keyed by the product's id; the first confirmation wins and later ones for the same id
        // are dropped, though totals and views still refresh.
        if (!holder.selectedItems.containsKey(item.id)) {
            holder.selectedItems.put(item.id, selected);
        }
        holder.updateTotals();
        holder.listView.invalidateViews();
    }

}
