/*
 * When a client is picked, shows its id on the menu button, stores the id as text in the view's
 * tag and reloads the screen's records; a null pick changes nothing.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstComisaoPorPagamentos;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class ComissaoMenuUpdater implements ClientSelectListener {
	public final HomeLstComisaoPorPagamentos activity;

	public final MenuButtonView view;

	public ComissaoMenuUpdater(HomeLstComisaoPorPagamentos activity, MenuButtonView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClientSelected(Company2 customer) {
		if (customer != null) {
			{
				// The label is the button's base text followed by ": " and the id, for example
				// base text plus ": 42".
				view.button.setText(String.format("%s: %s", view.getButtonText(), customer.companyId));
				view.tag = String.valueOf(customer.companyId);
				activity.reloadBaixas();
			}
		}
	}
}
