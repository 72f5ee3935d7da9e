/*
 * Callback that asks the owning activity to show the delete dialog for the seller given at
 * construction, passing the stored database helper. It opens the same dialog whatever value it
 * receives.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;

import app.listener.ErrorListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.Seller;

public class VendedorListListener implements ErrorListener {
    public final HomeLstVendedoresActivity activity;
    public final Activity context;
    public final DatabaseHelper database;
    public final Seller vendedor;

    public VendedorListListener(HomeLstVendedoresActivity act, Activity ctx, DatabaseHelper db, Seller vend) {
        this.activity = act;
        this.context = ctx;
        this.database = db;
        this.vendedor = vend;
    }

    @Override public void onError(Object value) {
        this.activity.showDeleteDialog(this.database, this.vendedor);
    }
}
