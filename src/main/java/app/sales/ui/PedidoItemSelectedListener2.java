/*
 * Keeps the order's price table in step with a spinner: each selection writes the chosen
 * PriceTable's id into the order held in the activity's state.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import app.sales.db.PriceTable;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

public class PedidoItemSelectedListener2 implements AdapterView.OnItemSelectedListener {

    public final PedidoVendaActivity2 activity;

    public PedidoItemSelectedListener2(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {

        // Reads the spinner's selected item instead of using the position, and casts it to
        // PriceTable.
        PriceTable item = (PriceTable) spinner.getSelectedItem();
        activity.state.pedido.priceTableId = item.id;
    }

    /**
     * When nothing is selected, the last price table id stays on the order.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
