/*
 * Runs the inherited order search and shows its result in a MonitVendasFragment2. Before the
 * search it shows the progress bar and hides the message. Afterwards it fills the expandable list
 * with an OrderGroupAdapter built from the per-seller names, orders and totals, then shows a
 * no-data or error message as needed.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.dialogs.OrderSearchTask;
import app.listener.OrderSearchCallback;
import app.sales.productsearch.OrderGroupAdapter;

public class ExpandableListTask extends OrderSearchTask
{
    public final MonitVendasFragment2 owner;

	public ExpandableListTask(MonitVendasFragment2 owner, Context context, OrderSearchCallback callback)
    {
		super(context, callback);
        this.owner = owner;
	}

    @Override
    public void onPostExecute(Boolean result)
    {
        // Nothing is touched when there is no context, and the adapter constructor needs that
        // context to be an Activity.
        if(context != null)
        {
            owner.progressBar.setVisibility(View.GONE);
            OrderGroupAdapter expandableListAdapter = new OrderGroupAdapter((Activity) context, sellerNames, ordersBySeller, sellerTotals, callback);
            owner.expandList.setAdapter(expandableListAdapter);
            
            // On failure the adapter is still set with whatever data was gathered, and the error
            // text is shown.
            if(result)
            {
                if(expandableListAdapter.getGroupCount() == 0)
                {
                    owner.messageView.setVisibility(View.VISIBLE);
                    owner.messageView.setText("Sem dados para exibir");
                }
                else
                {
                    owner.messageView.setVisibility(View.GONE);
                }
            }
            else
            {
                owner.messageView.setVisibility(View.VISIBLE);
                owner.messageView.setText("Ops...erro ao consultar os dados");
            }
       }
   }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.messageView.setVisibility(View.GONE);
    }
}
