/*
 * Runs as an AsyncTask. onPreExecute shows a non-cancelable horizontal progress dialog.
 * doInBackground collects the logged user's order ids, calls updateOrder for each and publishes
 * the count after every order. onPostExecute dismisses the dialog and shows either the failure
 * count or the finished message. total and failures are set in the background and read in the UI
 * callbacks.
 */
package app.ui2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lannotro.vendas.ConfigProcessosActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Product;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recalculates costs, profits and commissions of every sale of the current user from the current
 * product records (unit cost and commission percent), then stores the items and the order totals.
 * Prices, quantities and discounts of the sales are kept. A sale that fails is skipped and counted;
 * the others are still updated. Runs in the background behind a progress dialog.
 */
public class UpdateCommissionsTask extends AsyncTask<Void, Integer, Integer> {

    public final ConfigProcessosActivity processosActivity;
    public final Activity activity;
    public ProgressDialog dialog;
    /**
     * Holds the number of orders found and becomes the progress dialog's maximum.
     */
    public int total;
    public int failures;

    public UpdateCommissionsTask(ConfigProcessosActivity processosActivity, Activity activity) {
        this.processosActivity = processosActivity;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(VMApp.getResourceString(R.string.processando));
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());

        List<Long> orderIds = new ArrayList<>();
        Cursor cursor = db.getReadableDatabase().rawQuery("select idpedido from pedidos where idusuario = ?",
                new String[]{String.valueOf(AppUtils.getLoggedUserId(activity))});
        // All ids are read up front and the cursor is closed before the loop, so no write
        // transaction runs while this query is open.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                orderIds.add(cursor.getLong(0));
            }
            cursor.close();
        }
        total = orderIds.size();

        int count = 0;
        for (long orderId : orderIds) {
            count++;
            // Each order is isolated: an exception adds one failure and the loop moves on. Orders
            // already written stay written.
            try {
                updateOrder(db, orderId);
            } catch (Exception e) {
                e.printStackTrace();
                failures++;
            }
            // Progress is published for failed orders too, so the bar always reaches total. With 3
            // orders where the second fails, progress goes 1, 2, 3 and failures ends at 1.
            publishProgress(count);
        }
        return count;
    }

    /**
     * Copies the product's current cost and commission percent into each item, recalculates the
     * sale (items first, then its totals) and stores both.
     */
    public void updateOrder(DatabaseHelper db, long orderId) {
        Order2 order = db.get_Pedido(orderId);
        // A missing order, or one with no items, returns without counting as a failure.
        if (order == null) return;
        order.items = db.loadOrderItems(orderId);
        if (order.items == null || order.items.isEmpty()) return;

        for (OrderItem3 item : order.items) {
            Product product = db.getProduct(item.materialId);
            // Items whose product was deleted keep their stored figures.
            if (product == null) continue;
            item.unitCost = product.cost;
            item.commissionPercent = product.commissionPercent;
        }
        // This must come after the loop, because the recalculation works from the item costs and
        // percents just copied in.
        order.recalculate();

        SQLiteDatabase wdb = db.getWritableDatabase();
        // Items and order are saved in one transaction. If an update or saveOrder throws,
        // endTransaction runs without setTransactionSuccessful, and doInBackground counts the
        // failure.
        wdb.beginTransaction();
        try {
            for (OrderItem3 item : order.items) {
                ContentValues values = new ContentValues();
                values.put("vlr_custo_unit", item.unitCost);
                values.put("vlr_custo", item.totalCost);
                values.put("perc_lucro", item.profitPercent);
                values.put("vlr_lucro", item.profitValue);
                values.put("vlr_bc_comissao", item.commissionBase);
                values.put("perc_comissao", item.commissionPercent);
                values.put("vlr_comissao", item.commissionValue);
                // Only the cost, profit and commission columns of the item row are written; its
                // other columns are left as stored.
                wdb.update("pedidos_itens", values, "idpeditem=?", new String[]{String.valueOf(item.itemId)});
            }
            db.saveOrder(order);
            wdb.setTransactionSuccessful();
        } finally {
            wdb.endTransaction();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (dialog != null) {
            // The maximum is set on every update because total is only known after the query in
            // the background.
            dialog.setMax(total);
            dialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Nothing is shown on a window that is already gone.
        if (activity.isFinishing()) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // For example, a total of 10 with 2 failures reports that 2 of 10 sales could not be
        // updated.
        if (failures > 0) {
            AppUtils.showMessage(activity, String.format("Processo finalizado. %d de %d vendas não puderam ser atualizadas.", failures, total));
        } else {
            AppUtils.showMessage(activity, VMApp.getResourceString(R.string.processo_finalizado1));
        }
    }
}
