/*
 * Applies a client chosen from a picker to the sold-products filter. The menu button shows its
 * label and the company id, its tag stores that id as text, and the fragment reloads its products.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstProdutosVendidosFragment;
import com.lannotro.vendas.pedido.MenuButtonView;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class ProductSoldMenuCallback implements ClientSelectListener {
    public final HomeLstProdutosVendidosFragment fragment;
    public final MenuButtonView menuButton;

    public ProductSoldMenuCallback(HomeLstProdutosVendidosFragment webFragment, MenuButtonView menuButtonView) {
        this.fragment = webFragment;
        this.menuButton = menuButtonView;
    }

    @Override
    public void onClientSelected(Company2 company2) {
        // A null selection leaves the button and the list unchanged.
        if (company2 != null) {
            this.menuButton.button.setText(String.format("%s: %s", this.menuButton.getLabel(), company2.companyId));
            this.menuButton.tag = String.valueOf(company2.companyId);
            int mode = HomeLstProdutosVendidosFragment.DEFAULT_FLAG;
            this.fragment.reloadProducts();
        }
    }
}
