/*
 * Copies the company picked in a spinner into the open sales order's companyTransportId.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.Company2;

public class CustomerSelectedListener implements AdapterView.OnItemSelectedListener {
    public final PedidoVendaActivity2 activity;

    public CustomerSelectedListener(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter must hold Company2 items. The selected item is read rather than position i,
        // and nothing is recalculated afterwards.
        activity.state.pedido.companyTransportId = ((Company2)adapterView.getSelectedItem()).companyId;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
