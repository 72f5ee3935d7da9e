/*
 * Handles the confirm button for removing a product. It marks the product inactive by id through
 * setMaterialActive(false), then signals a change for that same product id through ProviderUris.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstProdutosActivity;

import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sms.ProviderUris;

public class DeleteProductClickListener implements DialogInterface.OnClickListener {
    public final DatabaseHelper dao;
    public final Product product;

    public DeleteProductClickListener(HomeLstProdutosActivity activity, DatabaseHelper dao, Product item) {
        this.dao = dao;
        this.product = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        dao.setMaterialActive(false, product.id);
        ProviderUris.notifyProdutoChanged(product.id);
    }
}
