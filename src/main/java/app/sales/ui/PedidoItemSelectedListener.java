/*
 * Copies the customer picked in the order's customer dropdown into the activity's shared order
 * state.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.Customer;

/* Listener do dropdown de clientes. */
public class PedidoItemSelectedListener implements AdapterView.OnItemSelectedListener {
	public final PedidoVendaActivity2 activity;

	public PedidoItemSelectedListener(PedidoVendaActivity2 activity) {
		this.activity = activity;
	}

	/**
	 * Reads the selected item from the parent rather than by position; idUsuario is stored first
	 * and then copied to the order's userId, with the profile reference kept alongside.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		//Guarda o IDUsuario para uso posterior
		activity.state.idUsuario = ((Customer) parent.getSelectedItem()).customerId;
		//Define o cliente do pedido
		activity.state.pedido.userId = activity.state.idUsuario;
		activity.state.idPerfil = ((Customer) parent.getSelectedItem()).profileRef;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
