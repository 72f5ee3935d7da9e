package app.sales.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

/**
 * Copies the customer's purchase order number (ordem de compra) into the order while the order is
 * editable. Otherwise it puts back the stored number.
 */
public class OrderNumberWatcher implements TextWatcher {

	public final PedidoVendaActivity2 activity;

	public OrderNumberWatcher(PedidoVendaActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.state == null || activity.state.pedido == null)
			return;
		if (activity.state.isEditable()) {
			activity.state.pedido.purchaseOrderNumber = s.toString();
		} else if (!s.toString().equals(activity.state.pedido.purchaseOrderNumber)) {
			// Detached around setText so restoring the text does not call this watcher again.
			activity.ordemCompraEdit.removeTextChangedListener(this);
			activity.ordemCompraEdit.setText(activity.state.pedido.purchaseOrderNumber);
			activity.ordemCompraEdit.addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
