/*
 * Dialog confirmation handler that deletes one sales target row from the metas_vendas table and
 * then asks the FinanView46MetasVendas screen to refresh.
 */
package app.core.period;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotro.vendas.finan.FinanView46MetasVendas;

import app.sales.db.DatabaseHelper;
import app.sales.db.SalesTarget;

public class DeleteGoalListener implements DialogInterface.OnClickListener {
    public final SalesTarget goal;
    public final Activity activity;
    public final FinanView46MetasVendas screen;


    public DeleteGoalListener(FinanView46MetasVendas screen, Activity activity, SalesTarget goal) {
        this.screen = screen;
        this.activity = activity;
        this.goal = goal;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        SQLiteOpenHelper openHelper = DatabaseHelper.getInstance(activity);
        // The target's goal field is matched against idmetavenda; if no row matches, delete
        // removes nothing and the screen still refreshes.
        long goalId = goal.goal;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // setTransactionSuccessful is reached only if delete returns normally, so an exception
        // makes endTransaction roll back, propagates, and skips the refresh.
        db.beginTransaction();
        try {
            db.delete("metas_vendas", "idmetavenda = ?", new String[]{String.valueOf(goalId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        screen.refresh();
    }
}
