/*
 * On any dialog button, starts the activity's SellerSyncTask for the chosen seller, passing its
 * uid as the task's only argument.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.ListaVendedoresActivity;

import app.sales.db.Licenca;

public class SellerSyncListener implements DialogInterface.OnClickListener {

    public final ListaVendedoresActivity activity;
    public final Licenca seller;

    public SellerSyncListener(ListaVendedoresActivity a, Licenca seller){
        activity = a;
        this.seller = seller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        // SellerSyncTask is an inner class of the activity, so it is created through the activity
        // instance.
        activity.new SellerSyncTask(activity).execute(new String[] { seller.uid });
    }

}
