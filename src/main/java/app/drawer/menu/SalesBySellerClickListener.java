/*
 * Opens the sales-by-seller screen on click without any permission check, using the host's
 * application context for the intent and the host's activity to start it.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeVendasPorVendedorActivity;

public class SalesBySellerClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public SalesBySellerClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Intent vendaPorVendedor = new Intent(host.getAppContext(), HomeVendasPorVendedorActivity.class);
		host.activity.startActivity(vendaPorVendedor);
	}

}
