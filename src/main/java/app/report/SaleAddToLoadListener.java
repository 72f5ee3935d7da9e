/*
 * Handles choosing a load for a sale from a list dialog. It writes a new cargas_itens row linking
 * the order to the chosen load and records the link through the database helper. It then tells the
 * user, refreshes the order list and closes the dialog.
 */
package app.report;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.List;

public class SaleAddToLoadListener implements DialogInterface.OnClickListener {
    public final PedidoListFragment activity;
    public final List loads;
    public final PedidoExportState sale;
    public final DatabaseHelper database;

    public SaleAddToLoadListener(PedidoListFragment activity, List loads, PedidoExportState sale, DatabaseHelper database) {
        this.activity = activity;
        this.loads = loads;
        this.sale = sale;
        this.database = database;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped position and must index the same loads list the dialog was built
        // from.
        ConfigEntry entry = (ConfigEntry) this.loads.get(which);
        long loadId = entry.id;
        long orderId = this.sale.pedido.orderId;
        long companyId = this.sale.pedido.companyId;
        SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idcarga", loadId);
        // Text columns start empty and ordem starts at 0.
        values.put("instrucoes", "");
        values.put("idpedido", orderId);
        values.put("ordem", 0);
        values.put("sidcargaitem", "");
        values.put("_rev", "");
        values.put("sidcarga", "");
        long id = 0;
        if (id == 0) {
            // insert returns the new row id, or -1 when the insert fails, and that value is passed
            // on below.
            id = db.insert("cargas_itens", (String) null, values);
        } else {
            db.update("cargas_itens", values, "idcargaitem=?", new String[]{ String.valueOf(id) });
        }
        this.database.set_update_IDS_Pedido_Carga(orderId, loadId, id);
        Toast.makeText(this.activity.getActivity(), VMApp.getResourceString(R.string.venda_incluida_com_sucesso_na_carga), Toast.LENGTH_LONG).show();
        this.activity.reloadList();
        dialog.dismiss();
    }
}
