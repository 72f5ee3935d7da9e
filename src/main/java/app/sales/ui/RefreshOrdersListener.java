/*
 * Click handler that opens the carrier dialog and, once the dialog reports a save, reloads the
 * given adapter with the carrier companies from the database.
 */
package app.sales.ui;

import android.view.View;
import android.widget.ArrayAdapter;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.dialogs.TransportadorasDialog;
import app.listener.SaveCallback;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

public class RefreshOrdersListener implements View.OnClickListener {

    public final PedidoVendaActivity2 activity;
    public final ArrayAdapter<Company2> list;

    public RefreshOrdersListener(PedidoVendaActivity2 activity, ArrayAdapter<Company2> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        new TransportadorasDialog(activity, new SaveCallback() {
            @Override
            public void onSaved() {
                DatabaseHelper db = DatabaseHelper.getInstance(activity);
                // Clearing first stops carriers that are already shown from appearing twice.
                list.clear();
                list.addAll(db.listEmpresasTransportadoras(true));
            }
        }).dialog.show();
    }
}
