/*
 * Runs the inherited order search and shows the result in MonitVendasFragment. The progress bar is
 * shown before the search and hidden afterwards, and the seller-grouped results fill the
 * fragment's expandable list. The fragment's views must already be bound when the task starts.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import app.dialogs.OrderSearchTask;
import app.listener.OrderSearchCallback;
import app.sales.productsearch.OrderGroupAdapter;

public class MonitVendasTask extends OrderSearchTask {

    public final MonitVendasFragment fragment;

    public MonitVendasTask(MonitVendasFragment f, Context context, OrderSearchCallback listener) {

        super(context, listener);

        this.fragment = f;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.msgProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPostExecute(Boolean res) {

        // Without a context there is nothing to build the adapter with, so the fragment is left as
        // it is.
        if (context == null) return;

        fragment.progressBar.setVisibility(View.GONE);
        // The adapter is built from the inherited seller names, orders and totals, and it is set
        // on failure too, so the list is replaced in both cases. The context is cast to Activity.
        BaseExpandableListAdapter adapter = new OrderGroupAdapter((Activity) context, sellerNames, ordersBySeller, sellerTotals, callback);
        fragment.expandList.setAdapter(adapter);

        // A successful search with zero seller groups shows the no-data message, and a failed
        // search shows the error message instead.
        if (res) {
            if (adapter.getGroupCount() == 0) {
                fragment.msgProgress.setVisibility(View.VISIBLE);
                fragment.msgProgress.setText("Sem dados para exibir");
            } else {
                fragment.msgProgress.setVisibility(View.GONE);
            }

        } else {
            fragment.msgProgress.setVisibility(View.VISIBLE);
            fragment.msgProgress.setText("Ops...erro ao consultar os dados");
        }
    }
}
