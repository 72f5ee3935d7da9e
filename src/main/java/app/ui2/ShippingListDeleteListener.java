/*
 * Deletes a shipping list once the user confirms. Its destination rows, item rows and the list row
 * itself, all matched by the list id in idle, are removed in one transaction. The adapter's
 * callback is then notified when it is set.
 */
package app.ui2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvio;
import app.listener.SaveCallback;

public class ShippingListDeleteListener implements DialogInterface.OnClickListener {

    public final ShippingListAdapter.ShippingListMenuListener menuListener;
    public final DatabaseHelper database;
    public final ListaEnvio shippingList;

    public ShippingListDeleteListener(ShippingListAdapter.ShippingListMenuListener menuListener, DatabaseHelper database, ListaEnvio shippingList) {
        this.menuListener = menuListener;
        this.database = database;
        this.shippingList = shippingList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long listId = this.shippingList.id;
        SQLiteDatabase db = this.database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Child rows go before the parent row. An exception before setTransactionSuccessful
            // rolls back all three deletes and skips the callback.
            db.delete("listas_envio_dest", "idle = ?", new String[]{String.valueOf(listId)});
            db.delete("listas_envio_itens", "idle = ?", new String[]{String.valueOf(listId)});
            db.delete("listas_envio", "idle = ?", new String[]{String.valueOf(listId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        SaveCallback callback = this.menuListener.getAdapter().callback;
        if (callback != null) {
            callback.onSaved();
        }
    }
}
