/*
 * Deletes one load item when a dialog button is clicked, whichever button that is. It removes the
 * row from cargas_itens by the item's id, calls set_update_IDS_Pedido_Carga with the load id and
 * two zero values, and sends a local UPDATE_CARGAS broadcast so listening screens can reload.
 */
package app.sales.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.sales.db.CargaItem;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;

public class CargaItemDeleteListener implements DialogInterface.OnClickListener {
    public final CargasFragment owner;
    public final CargaItem cargaItem;

    public CargaItemDeleteListener(CargasFragment cargasEditFragment, CargaItem cargaItem) {
        this.owner = cargasEditFragment;
        this.cargaItem = cargaItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The owner fragment must still be attached when the click arrives, because requireContext
        // throws otherwise.
        DatabaseHelper helper = DatabaseHelper.getInstance(owner.requireContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] objClause = {String.valueOf(cargaItem.id)};
        db.delete("cargas_itens","idcargaitem = ?", objClause);
        helper.set_update_IDS_Pedido_Carga(cargaItem.cargaId, 0L, 0L);
        AppHelpers.sendIntent("com.lannotro.vendas.UPDATE_CARGAS", androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(owner.getActivity()));
    }
}
