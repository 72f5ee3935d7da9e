/*
 * Applies a client choice to a filter button and reloads the per-product sales list; the button
 * text and its tag both hold the chosen company id.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstVendasPorProdutoFragment;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.sales.db.Company2;
import app.listener.ClientSelectListener;

public class ProductSummaryCallback implements ClientSelectListener {
    public final HomeLstVendasPorProdutoFragment fragment;
    public final MenuButtonView view;

    public ProductSummaryCallback(HomeLstVendasPorProdutoFragment fragment, MenuButtonView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClientSelected(Company2 company) {
        // A null company leaves the button, tag and list unchanged.
        if (company != null) {
            String label = String.valueOf(view.getButtonText());
            String previous = ": " + view.tag;
            // Strips the suffix left by a previous pick. For example, text "Client: 12" with tag
            // "12" becomes "Client", and picking company 34 then gives "Client: 34" with tag "34".
            // Without a tag, nothing is stripped.
            if (view.tag != null && label.endsWith(previous)) {
                label = label.substring(0, label.length() - previous.length());
            }
            String text = String.format("%s: %s", label, company.companyId);
            view.button.setText(text);
            view.tag = String.valueOf(company.companyId);
            fragment.refreshSales();
        }
    }
}
