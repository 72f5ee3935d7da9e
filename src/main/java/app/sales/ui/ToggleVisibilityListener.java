/*
 * Flips a fixed target view between VISIBLE and GONE on every click, whatever view was clicked.
 */
package app.sales.ui;

import android.view.View;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

/**
 * Listener que alterna a visibilidade de uma view.
 */
public class ToggleVisibilityListener implements View.OnClickListener {

	public final View view;

	public ToggleVisibilityListener(PedidoVendaActivity2 activity, View view) {
		this.view = view;
	}

	@Override
	public void onClick(View view) {
		// An INVISIBLE target counts as not visible, so the click makes it VISIBLE.
		this.view.setVisibility(((this.view.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE));
	}

}
