/*
 * Saves an item reported through OrderEmailListener as a route item, then invalidates the
 * route-item adapter so the list redraws. The save comes first so the refresh can show the stored
 * data.
 */
package app.report;

import app.listener.OrderEmailListener;
import app.sales.db.Activity2;
import app.sales.db.DatabaseHelper;
import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;

public class ProductAddedListener implements OrderEmailListener {
    public final HomeLstRotasItensActivity activity;

    public ProductAddedListener(HomeLstRotasItensActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEmailChanged(Activity2 email) {
        DatabaseHelper.getInstance(this.activity.getApplicationContext()).saveRouteItem(email);
        this.activity.adapter.notifyDataSetInvalidated();
    }
}
