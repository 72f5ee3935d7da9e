/*
 * Opens the extra-fields dialog for the order held in the activity's state, preloaded with the
 * order's current field values. When the dialog reports its field list, the values are copied back
 * onto the same order.
 */
package app.sales.ui;

import android.view.View;

import app.dialogs.CamposAdicionaisDialog;
import app.listener.ListListener;
import app.sales.db.CustomField;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import java.util.List;

public class PedidoDialogClickListener implements View.OnClickListener {

    public final PedidoVendaActivity2 activity;

    public PedidoDialogClickListener(PedidoVendaActivity2 activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // A new dialog is built on each click.
        CamposAdicionaisDialog dialog = new CamposAdicionaisDialog(activity, new ListListener() {
            @Override
            public void onListLoaded(List<CustomField> campos) {
                activity.state.pedido.assignFieldValues(campos);
            }
        });

        dialog.loadCampos(activity.state.pedido.fields);
        dialog.builder.show();
    }
}
