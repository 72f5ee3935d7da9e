/*
 * Dialog button handler that starts the activity's RefreshTask with the stored product filter.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstProdutosActivity;

import app.sales.db.Product;

public class ProductListRefreshListener implements DialogInterface.OnClickListener {

    public final HomeLstProdutosActivity activity;
    public final Product productFilter;

    public ProductListRefreshListener(HomeLstProdutosActivity activity, Product filter) {
        this.activity = activity;
        this.productFilter = filter;
    }

    /**
     * RefreshTask is an inner class of the activity, hence activity.new. A new task object is
     * created and executed on every click, whichever button was pressed.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // executa a tarefa em background
        activity.new RefreshTask(activity, productFilter).execute();
    }
}
