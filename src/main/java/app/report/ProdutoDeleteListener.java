/*
 * Dialog confirmation handler for removing a product. It does not delete the row; it marks the
 * material inactive by id, then announces that the product changed.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstProdutosActivity2;

import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sms.ProviderUris;

public class ProdutoDeleteListener implements DialogInterface.OnClickListener {
    public final DatabaseHelper databaseHelper;
    public final Product produto;

    public ProdutoDeleteListener(HomeLstProdutosActivity2 homeLstProdutosActivity, DatabaseHelper databaseHelper, Product produto) {
        this.databaseHelper = databaseHelper;
        this.produto = produto;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.databaseHelper.setMaterialActive(false, this.produto.id);
        // The notification follows the database write, so listeners reload the updated state.
        ProviderUris.notifyProdutoChanged(this.produto.id);
    }
}
