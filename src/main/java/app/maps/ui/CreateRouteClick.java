/*
 * When the user confirms, creates a new route and adds one visit stop for each client visible on
 * the map, then offers to open the route. The route is saved first, and each stop takes rota.id
 * after that save. A failure while adding stops is only logged, so the route can keep some stops
 * or none, and the success dialog is shown either way.
 */
package app.maps.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.db.Rota;
import app.sales.db.Activity2;
import app.sales.db.Customer;

import java.util.ArrayList;

public class CreateRouteClick implements DialogInterface.OnClickListener {

    public final MapsWorksActivity activity;

    public CreateRouteClick(MapsWorksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final DatabaseHelper db = DatabaseHelper.getInstance(activity);
        final Rota rota = new Rota();
        // The description is the localized route word plus the next value of the "rotas" sequence;
        // if nextSequence returns 7, the description ends in " 7".
        rota.description = activity.getString(R.string.rota) + " " + db.nextSequence("rotas", true);
        // The route belongs to the current customer singleton.
        rota.userId = Customer.getInstance().customerId;
        // This must run before the loop, because rota.id is read for every stop.
        db.saveRota(rota);
        try {
            // Unchecked double cast: the visible list must hold Company2 objects, or the loop
            // throws ClassCastException.
            final ArrayList<Company2> clients = (ArrayList<Company2>) (ArrayList) activity.getVisibleClients();
            for (final Company2 c : clients) {
                Activity2 item = new Activity2();
                // Every stop created here gets position 0.
                item.position = 0;
                // routeId holds the route id and companyId holds the client's companyId.
                item.routeId = rota.id;
                item.latitude = c.gpsLat;
                item.longitude = c.gpsLng;
                item.label = c.displayNameTrade();
                item.note = VMApp.stringOf(R.string.visita_cliente);
                // The instructions are the client's address followed directly by the buyer label.
                item.instructions = HomeLstRotasItensActivity.buildAddress(c) + HomeLstRotasItensActivity.buildBuyerLabel(c);
                item.companyId = c.companyId;
                // Every stop made here is tagged with origin "CL".
                item.origin = "CL";
                db.saveRouteItem(item);
            }
        } catch (final Exception e) {
            // The failure is only logged, and stops saved before it remain.
            e.printStackTrace();
        }
        // The positive button opens the new route through OpenRouteClick. Cancel only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.sucesso))
                .setMessage(activity.getString(R.string.sucesso_ao_criar_a_rota_s, rota.description))
                .setPositiveButton(activity.getString(R.string.visualizar_rota),
                        new OpenRouteClick(activity, rota)
                ).setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
