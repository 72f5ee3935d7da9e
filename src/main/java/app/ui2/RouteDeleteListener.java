/*
 * Deletes a route once the user confirms the dialog. It first unlinks orders from the route's
 * sale-event items by calling setPedidoRotaItem with 0, then deletes the route's items and the
 * route row, and finally notifies the adapter's callback.
 */
package app.ui2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.sales.db.Activity2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Rota;

public class RouteDeleteListener implements DialogInterface.OnClickListener {

    public final RouteAdapter.RouteMenuListener menuListener;
    public final DatabaseHelper database;
    public final Rota route;

    public RouteDeleteListener(RouteAdapter.RouteMenuListener menuListener, DatabaseHelper database, Rota route) {
        this.menuListener = menuListener;
        this.database = database;
        this.route = route;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper h = this.database;
        Rota r = this.route;
        long id = r.id;
        SQLiteDatabase db = h.getWritableDatabase();
        // The two deletes commit together. If anything throws before setTransactionSuccessful,
        // endTransaction rolls them back and the exception skips the callback.
        db.beginTransaction();
        try {
            List<Activity2> itemlist = h.getRotaItens(id);
            for (Activity2 t : itemlist) {
                if (t.isSaleEvent()) {
                    h.setPedidoRotaItem(t.orderId, 0L);
                }
            }
            // The items are removed before the route row they reference.
            db.delete("rotas_itens", "idrota = ?", new String[]{String.valueOf(id)});
            db.delete("rotas", "idrota = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (this.menuListener.adapter.callback != null) {
            this.menuListener.adapter.callback.onSaved();
        }
    }

}
