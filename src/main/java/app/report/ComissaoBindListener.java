/*
 * Handles a client pick on the per-product commission screen by relabelling the button, storing
 * the company id and the new label on it, and then reloading commissions.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstComissaoPorProduto;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class ComissaoBindListener implements ClientSelectListener {
    public final HomeLstComissaoPorProduto screen;
    public final MenuButtonView button;
    
    public ComissaoBindListener(HomeLstComissaoPorProduto screen, MenuButtonView button) {
        this.screen = screen;
        this.button = button;
    }
    
    @Override
    public void onClientSelected(Company2 company) {
        if(company == null)
            return;

        final String oldText = String.format("%s: %s - %s", button.extra, company.reference, company.displayNameTrade());
        button.button.setText(oldText);
        // tag holds the numeric company id as text, and note copies the label just set; both are
        // updated before the reload runs.
        button.tag = String.valueOf(company.companyId);
        button.note = button.getButtonText();

        screen.reloadCommissions();
    }
}
