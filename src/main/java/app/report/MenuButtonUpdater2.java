/*
 * When a client is picked, shows its id on the menu button, keeps that id as text in the view's
 * tag and reloads the titles fragment; a null client is ignored.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstTitulosFragment;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class MenuButtonUpdater2 implements ClientSelectListener {
	public final HomeLstTitulosFragment fragment;

	public final MenuButtonView view;

	public MenuButtonUpdater2(HomeLstTitulosFragment fragment, MenuButtonView view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onClientSelected(Company2 customer) {
		if (customer != null) {
			{
				view.button.setText(String.format("%s: %s", view.getButtonText(), customer.companyId));
				view.tag = String.valueOf(customer.companyId);
				fragment.reload();
			}
		}
	}
}
