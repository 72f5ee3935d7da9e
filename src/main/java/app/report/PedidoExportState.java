package app.report;

import app.sales.db.Order2;

/**
 * Mutable state for one order export; all three flags start false.
 */
public class PedidoExportState {
   public Order2 pedido;
   public boolean handled = false;
   public boolean confirmed = false;
   public boolean finished = false;
   /** Set by OrderCursorAdapter from the order's titles. */
   public boolean hasOverdueBalance;
   public boolean fullyPaid;
   public boolean nothingPaid;
}
