/*
 * Handles a route choice from a dialog by adding the held sale to that route. The clicked position
 * selects a Rota from items. An Activity2 is filled from the order and its company and saved
 * through the DatabaseHelper, which also links the order to the new route item. The handler then
 * confirms with a toast, updates the in-memory order, refreshes the list and closes the dialog.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.Toast;

import app.sales.db.Activity2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Rota;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;
import com.lannotro.vendas.global.R;

import java.util.List;

public class RouteSaleConfirmListener implements DialogInterface.OnClickListener {
    public final PedidoListFragment activity;
    public final List items;
    public final PedidoExportState orderHolder;
    public final DatabaseHelper routeStore;

    public RouteSaleConfirmListener(PedidoListFragment activity, List itens, PedidoExportState orderHolder, DatabaseHelper routeStore) {
        this.activity = activity;
        this.items = itens;
        this.orderHolder = orderHolder;
        this.routeStore = routeStore;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked position, so items must list the routes in the same order the
        // dialog shows them.
        Rota route = (Rota) this.items.get(which);
        Activity2 event = new Activity2();
        event.routeId = route.id;
        Order2 pedido = this.orderHolder.pedido;
        event.orderId = pedido.orderId;
        event.companyId = pedido.companyId;
        event.label = pedido.getCompany().displayNameSimple();
        event.note = String.format(VMApp.getResourceString(R.string.venda_s1), pedido.orderNumber);
        // The route item's closing time is the order's delivery date.
        event.closing.setMillis(pedido.deliveryDate.date.getTime());
        event.instructions = HomeLstRotasItensActivity.buildAddress(pedido.getCompany());
        event.origin = "VE";
        event.latitude = pedido.getCompany().gpsLat;
        event.longitude = pedido.getCompany().gpsLng;
        this.routeStore.saveRouteItem(event);
        // The link and the transmittedId below both use event.id as it stands after saveRouteItem.
        this.routeStore.setPedidoRotaItem(event.orderId, event.id);
        Toast.makeText(this.activity.getActivity(), VMApp.getResourceString(R.string.venda_incluida_com_sucesso_na_rota), Toast.LENGTH_LONG).show();
        // Updating the in-memory order lets the redrawn list show the sale as placed on a route
        // without reloading it.
        pedido.transmittedId = event.id;
        this.activity.listView.invalidateViews();
        dialog.dismiss();
    }
}
