/*
 * Dialog confirm handler that removes one route item: it deletes the rotas_itens row by id, clears
 * the order link when the item is a sale event, and updates the activity's list and empty view.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;

import app.sales.db.Activity2;
import app.sales.db.DatabaseHelper;

/**
 * Holds the activity and the Activity2 record to remove until the user confirms.
 */
public class DeleteRouteItemListener implements DialogInterface.OnClickListener {

    public final HomeLstRotasItensActivity activity;
    public final Activity2 paymentItem;

    public DeleteRouteItemListener(HomeLstRotasItensActivity activity, Activity2 paymentItem) {
        this.activity = activity;
        this.paymentItem = paymentItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Context context = activity.getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        String tableName = "rotas_itens";
        SQLiteDatabase wrdb = db.getWritableDatabase();
        String whereClause = "idrotaitem = ?";
        String whereArgs = String.valueOf(paymentItem.id);
        // The row is deleted first. For a sale event, setPedidoRotaItem is then called with
        // orderId and 0.
        wrdb.delete(tableName, whereClause, new String[]{whereArgs});

        if (paymentItem.isSaleEvent()) {
            db.setPedidoRotaItem(paymentItem.orderId, 0);
        }

        // The adapter drops the item and is notified before updateEmptyView, so the empty view
        // reflects the list after removal.
        activity.adapter.remove(paymentItem);
        activity.adapter.notifyDataSetChanged();
        activity.updateEmptyView();
    }
}
