/*
 * Client picker callback for HomeLstBaixasFragment. For a non-null company it puts the company id
 * into the menu button's label and tag, then reloads the fragment's list; a null choice changes
 * nothing.
 */
package app.report;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

import com.lannotro.vendas.drawer.HomeLstBaixasFragment;
import com.lannotro.vendas.pedido.MenuButtonView;

public class SelectBaixaListener implements ClientSelectListener {
    public final HomeLstBaixasFragment fragment;
    public final MenuButtonView view;

    public SelectBaixaListener(HomeLstBaixasFragment fragment, MenuButtonView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClientSelected(Company2 empresa) {

        if (empresa != null) {

            // The label is the button's base text, a colon and the id; for example, id 42 gives
            // "<base>: 42".
            view.button.setText(String.format("%s: %s",
                    view.getButtonText(), empresa.companyId));
            // The tag holds the id as a string.
            view.tag = String.valueOf(empresa.companyId);
            fragment.reloadList();
        }
    }
}
