/*
 * Holder that pairs an NFe item handler with one order item; it adds no methods and only carries
 * these two references.
 */
package app.report;

import app.listener.ViewMarker;
import app.sales.db.OrderItem2;

import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;

public class EntradaNFeCallback implements ViewMarker {
    final public HomeEntradaNFeFragment.NFeItemHandler fragment;
    final public OrderItem2 dados;

    public EntradaNFeCallback(HomeEntradaNFeFragment.NFeItemHandler aThis, OrderItem2 dados) {
        fragment = aThis;
        this.dados = dados;
    }
}
