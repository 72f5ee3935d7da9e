/*
 * Handles a customer picked for the stock movement list: it writes the customer id into the menu
 * button's label and tag and then reloads the fragment's data. A null selection changes nothing.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstMovEstoqueFragment;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class CustomerSelectListener implements ClientSelectListener {

    public final HomeLstMovEstoqueFragment fragment;
    public final MenuButtonView menuButton;

    public CustomerSelectListener(HomeLstMovEstoqueFragment fragment, MenuButtonView menuButton) {
        this.fragment = fragment;
        this.menuButton = menuButton;
    }

    @Override
    public void onClientSelected(Company2 customer) {

        if (customer != null) {
            // The label is getButtonText followed by the id, so base text "Cliente" and id 42 give
            // "Cliente: 42".
            String buttonText = String.format("%s: %s", menuButton.getButtonText(),
                    customer.companyId);
            menuButton.button.setText(buttonText);
            // The tag keeps the id as a string and is set before reloadData runs.
            menuButton.tag = String.valueOf(customer.companyId);
            fragment.reloadData();
        }
    }
}
