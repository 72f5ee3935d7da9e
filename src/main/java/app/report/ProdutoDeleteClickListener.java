/*
 * Confirming the dialog starts the activity's ActivationTask for this product; the task is an
 * inner class, so it is created through the activity instance with activity.new.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.Product;
import com.lannotro.vendas.drawer.HomeLstProdutosActivity2;

public class ProdutoDeleteClickListener implements DialogInterface.OnClickListener {

    public final HomeLstProdutosActivity2 activity;
    public final Product produto;

    public ProdutoDeleteClickListener(HomeLstProdutosActivity2 activity, Product produto) {
        this.activity = activity;
        this.produto = produto;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomeLstProdutosActivity2.ActivationTask task = activity.new ActivationTask(activity, produto);
        task.execute();
    }
}
