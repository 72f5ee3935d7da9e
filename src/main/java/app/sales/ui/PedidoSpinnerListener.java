/*
 * Copies the key of the selected KeyValue into the freightStatus of the order held in the
 * activity's state. A cleared selection leaves that status unchanged.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.KeyValue;

/**
 * Listener que grava no pedido a chave do item selecionado no spinner.
 */
public class PedidoSpinnerListener implements AdapterView.OnItemSelectedListener {

	public final PedidoVendaActivity2 activity;

	public PedidoSpinnerListener(PedidoVendaActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Reads the spinner's current selection rather than the position argument, so the
		// adapter's items must be KeyValue.
		activity.state.pedido.freightStatus = ((KeyValue)parent.getSelectedItem()).key;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
