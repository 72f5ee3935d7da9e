/*
 * Takes a position chosen from a list of price tables. When the position falls inside the list, it
 * starts the owning fragment's PedidoTask with the order's id and the table at that position.
 */
package app.report;

import java.util.List;

import app.listener.GradeSelectCallback;
import app.sales.db.Order2;
import app.sales.db.PriceTable;

/**
 * Picks the new price table for an order (from PriceTableChoiceListener) and reprices the order's
 * items from it.
 */
public class PriceTableSelectedListener implements GradeSelectCallback {
    public final PedidoListFragment owner;
    public final List<PriceTable> tables;
    public final Order2 pedido;

    public PriceTableSelectedListener(PedidoListFragment owner, List<PriceTable> tables, Order2 pedido) {
        this.owner = owner;
        this.tables = tables;
        this.pedido = pedido;
    }

    @Override
    public void onSelect(int position) {
        // Positions outside the list, negative ones included, return at once and start no task.
        if (position < 0 || position >= tables.size()) {
            return;
        }
        owner.new PedidoTask(pedido.orderId, tables.get(position)).execute();
    }
}
