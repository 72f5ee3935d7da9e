/*
 * Dialog confirmation handler that deletes one financial profile row from the database, then drops
 * the same object from the list adapter.
 */
package app.report;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotro.vendas.drawer.PerfisFinanActivity;

import app.sales.db.DatabaseHelper;
import app.sales.db.SyncRecord;
import app.sales.ui.PaymentConditionAdapter;

public class DeletePerfilListener implements DialogInterface.OnClickListener {
    public final PerfisFinanActivity activity;
    public final SyncRecord perfil;
    public final PaymentConditionAdapter perfilList;

    public DeletePerfilListener(PerfisFinanActivity activity, SyncRecord perfil, PaymentConditionAdapter perfilList) {
        this.activity = activity;
        this.perfil = perfil;
        this.perfilList = perfilList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SQLiteOpenHelper db = DatabaseHelper.getInstance(this.activity.getApplicationContext());
        long perfilId = this.perfil.recordId;

        // The row is matched on idperfinan using recordId. The database delete runs before the
        // adapter removal, so the list changes only after the row is gone.
        db.getWritableDatabase().delete("perfis_finan", "idperfinan = ?", new String[]{String.valueOf(this.perfil.recordId)});
        this.perfilList.remove(this.perfil);
    }
}
