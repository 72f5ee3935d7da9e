package app.sales.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.util.AppDate;

/**
 * Copies the date shown in the order's delivery date picker into the order while the order is editable.
 * The picker sets its text after storing the chosen date, so the date is read from the picker.
 */
public class DeliveryDateWatcher implements TextWatcher {

	public final PedidoVendaActivity2 activity;

	public DeliveryDateWatcher(PedidoVendaActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.state == null || activity.state.pedido == null || !activity.state.isEditable())
			return;
		if (activity.dtEntregaPicker.selectedDate == null)
			return;
		if (activity.state.pedido.deliveryDate == null)
			activity.state.pedido.deliveryDate = new AppDate();
		activity.state.pedido.deliveryDate.date = activity.dtEntregaPicker.selectedDate;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
