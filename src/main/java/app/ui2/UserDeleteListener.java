package app.ui2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;

/**
 * Listener for user deletion confirmation.
 * Deletes the user from database and removes from adapter.
 */
public class UserDeleteListener implements DialogInterface.OnClickListener {
    public final UserAdapter adapter;
    public final Customer item;

    public UserDeleteListener(UserAdapter adapter, Customer item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserAdapter adapter = this.adapter;
        Customer item = this.item;

        // Delete user from database
        SQLiteDatabase db = DatabaseHelper.getInstance(adapter.activity.getApplicationContext()).getWritableDatabase();
        // endTransaction commits only if setTransactionSuccessful was reached. Otherwise the
        // delete is rolled back.
        db.beginTransaction();
        try {
            // The match is on item.customerId. If no row matches, nothing is deleted, but the code
            // carries on as normal.
            db.delete("usuarios", "idusuario = ?", new String[]{String.valueOf(item.customerId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Remove from adapter and update
        adapter.remove(item);
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
