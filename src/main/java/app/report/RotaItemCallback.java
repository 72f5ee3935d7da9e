/*
 * Callback that adds the route item it was built with to the route activity's list, saves it, then
 * refreshes the list and its empty view. The pedido passed to onEmailChanged is ignored; the
 * stored item is always the one used. In limited mode, a route that already has three or more
 * items gets an alert instead. Any exception is printed and skips the remaining steps.
 */
package app.report;

import android.app.Activity;

import app.dialogs.AlertBuilder;
import app.listener.OrderEmailListener;
import app.sales.db.Activity2;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;

import java.util.List;

public class RotaItemCallback implements OrderEmailListener {
    public final HomeLstRotasItensActivity activity;
    public final Activity activity1;
    public final Activity2 pedido;

    public RotaItemCallback(HomeLstRotasItensActivity activity, Activity activity1, Activity2 pedido) {
        this.activity = activity;
        this.activity1 = activity1;
        this.pedido = pedido;
    }

    @Override
    public void onEmailChanged(Activity2 pedido) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(activity.getApplicationContext());

            // Current route items are read only to count them for the limited-mode check.
            List<Activity2> itens = helper.getRotaItens(activity.routeId);
            // In limited mode, a route that already has three items gets an alert instead, and
            // nothing is added or saved.
            if (activity.freeLicense && itens.size() >= 3) {
                new AlertBuilder(activity1).dialog.show();
                return;
            }

            // The item goes into the in-memory list before it is saved; if saving throws, the list
            // already holds it but the refresh below is skipped.
            activity.addItemToList(helper, this.pedido);

            // Persiste o item
            helper.saveRouteItem(this.pedido);

            // The adapter is invalidated before the empty view is updated, so both reflect the new
            // item count.
            activity.adapter.notifyDataSetInvalidated();
            activity.updateEmptyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
