/*
 * Deletes a price table and all its items when the confirmation dialog button is clicked, then
 * removes the table from the on-screen adapter.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTable;
import app.ui2.TabPrecoAdapter;

import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;

public class TabPrecoDeleteListener implements DialogInterface.OnClickListener {
    public final HomeLstTabPrecosActivity activity;
    public final PriceTable tabPreco;
    public final TabPrecoAdapter tabPrecoList;

    public TabPrecoDeleteListener(HomeLstTabPrecosActivity activity, PriceTable tabPreco, TabPrecoAdapter tabPrecoList) {
        this.activity = activity;
        this.tabPreco = tabPreco;
        this.tabPrecoList = tabPrecoList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context ctx = activity.getApplicationContext();
        SQLiteOpenHelper dbHelper = DatabaseHelper.getInstance(ctx);
        long id = this.tabPreco.id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Item rows are deleted before the table row inside one transaction, so either both
        // deletes commit or both are rolled back.
        db.beginTransaction();
        try {
            db.delete("tabprecos_itens", "idtabpreco = ?", new String[]{String.valueOf(id)});
            db.delete("tabprecos", "idtabpreco = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The adapter is updated only when the transaction block did not throw. This runs on the
        // thread that delivered the click.
        tabPrecoList.remove(tabPreco);
    }
}
