/*
 * When a payment term is chosen, it stores the term and its id on the order in the activity's
 * state. For an order that is not new, it then recalculates the order and notifies its observers.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import app.sales.db.PaymentTerm;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

public class SaleSpinnerRefreshListener implements AdapterView.OnItemSelectedListener {

    public final PedidoVendaActivity2 activity;

    public SaleSpinnerRefreshListener(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The selected item is cast without a null check.
        PaymentTerm selected = (PaymentTerm) parent.getSelectedItem();

        PedidoVendaActivity2.PedidoState state = activity.state;
        state.pedido.paymentTermsId = selected.termId;
        state.pedido.paymentTerms = selected;

        // For a new order only the term is recorded, and no recalculation or notification takes
        // place.
        if (state.isNew) return;

        // Recalculation comes before notification, so observers read totals that already reflect
        // the new term.
        state.pedido.recalculate();

        state.pedido.listeners.notifyObservers();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nada a ser feito aqui
    }
}
