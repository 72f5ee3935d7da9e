/*
 * Keeps the order's freight value in step with a text field. Each edit parses the text into the
 * activity's order. For an order that is not new, it also recalculates the order and notifies its
 * observers.
 */
package app.sales.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

public class OrderValueWatcher implements TextWatcher {

	public final PedidoVendaActivity2 activity;
	
	public OrderValueWatcher(PedidoVendaActivity2 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// parseDouble throws on empty or non-numeric text; the catch then leaves the previous
			// freight value in place and skips the recalculation.
			activity.state.pedido.freightValue = Double.parseDouble(s.toString());
			if (!activity.state.isNew) {
				activity.state.pedido.recalculate();
				activity.state.pedido.listeners.notifyObservers();
			}
		} catch (Exception ignored) {
			// this can happen when the user clears the field
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
