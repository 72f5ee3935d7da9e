/*
 * Handles the confirm button of a delete dialog for one load entry: inside a single database
 * transaction it unlinks every order item of the load and then deletes the load row. Afterwards it
 * tells the adapter's menu host so the list can reload.
 */
package app.ui2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.sales.db.CargaItem;
import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;

public class CargaDeleteListener implements DialogInterface.OnClickListener {

    public final ConfigEntry cargo;
    public final DatabaseHelper database;
    public final CargaAdapter.CargaMenuListener owner;

    public CargaDeleteListener(
            CargaAdapter.CargaMenuListener owner,
            DatabaseHelper database,
            ConfigEntry cargo
    ) {
        this.owner = owner;
        this.database = database;
        this.cargo = cargo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        long cargoId = cargo.id;
        SQLiteDatabase db = database.getWritableDatabase();

        // If any step below throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the transaction back.
        db.beginTransaction();

        try {

            List<CargaItem> items = database.getCargaItens(cargoId);

            for (CargaItem item : items) {
                database.set_update_IDS_Pedido_Carga(item.pedidoId, 0, 0);
            }

            db.delete("cargas", "idcarga = ?", new String[]{String.valueOf(cargoId)});

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        // Reached only when the transaction block finished without throwing, so the host is never
        // told about a delete that failed.
        if (owner.adapter.menuHost != null) {

            owner.adapter.menuHost.onSaved();

        }
    }

}
