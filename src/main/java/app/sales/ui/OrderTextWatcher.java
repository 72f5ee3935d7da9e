/*
 * Keeps the order's notes in step with the notes field. Edits are stored while the order is
 * editable and reverted otherwise.
 */
package app.sales.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

public class OrderTextWatcher implements TextWatcher {

	public final PedidoVendaActivity2 activity;

	public OrderTextWatcher(PedidoVendaActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.state.isEditable()) {
			activity.state.pedido.notes = s.toString();
		} else {
			// The watcher is detached while the stored notes are restored, so setText does not
			// call this method again.
			activity.obsEdit.removeTextChangedListener(this);
			activity.obsEdit.setText(activity.state.pedido.notes);
			activity.obsEdit.addTextChangedListener(this);
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
