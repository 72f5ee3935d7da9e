/*
 * Opens the item list of the given route when the dialog's positive button is pressed.
 */
package app.maps.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;

import app.sales.db.Rota;

public class OpenRouteClick implements DialogInterface.OnClickListener {

    public final MapsWorksActivity activity;
    public final Rota route;

    public OpenRouteClick(MapsWorksActivity activity, Rota route) {
        this.activity = activity;
        this.route = route;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity.getApplicationContext(), HomeLstRotasItensActivity.class);
        // The route reaches the next screen only through these two extras: its id as "idrota" and
        // its description as "ds_rota".
        intent.putExtra("idrota", route.id);
        intent.putExtra("ds_rota", route.description);
        // The intent is started from the map activity, so the map stays on the back stack.
        activity.startActivity(intent);
    }
}
