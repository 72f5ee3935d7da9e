/*
 * Reacts to a client pick by showing the client's id on the menu button, storing that id as the
 * view's tag and reloading the fragment's data.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstCobrancaFragment;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class MenuButtonUpdater implements ClientSelectListener {
    
    public final HomeLstCobrancaFragment fragment;
    public final MenuButtonView view;

    public MenuButtonUpdater(HomeLstCobrancaFragment fragment, MenuButtonView v) {
        this.fragment = fragment;
        this.view = v;
    }

    @Override
    public void onClientSelected(Company2 cliente) {
        // A null client leaves the button text, the tag and the loaded data unchanged.
        if (cliente != null) {
            // For a button text "Cliente" and companyId 42 the label becomes "Cliente: 42".
            view.button.setText(String.format("%s: %s", view.getButtonText(), cliente.companyId));
            // remember the selected id
            view.tag = String.valueOf(cliente.companyId);
            fragment.reloadData();
        } 
    }
}
