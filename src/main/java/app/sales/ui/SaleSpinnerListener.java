/*
 * When a payment method is chosen in a spinner, it stores both the method and its id on the order
 * in the activity's state.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import app.sales.db.PaymentMethod;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

public class SaleSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final PedidoVendaActivity2 activity;

    public SaleSpinnerListener(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        PaymentMethod charge = ((PaymentMethod) parent.getSelectedItem());
        // A null selection is ignored and leaves the order's previous method in place.
        if (charge == null) return;

        activity.state.pedido.chargeId = charge.id;
        // The id and the object are both set, so they stay in step.
        activity.state.pedido.charge = charge;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nada a ser feito aqui
    }
}
