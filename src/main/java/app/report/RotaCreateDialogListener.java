/*
 * Creates a route from the dialog's text when its button is clicked. It saves a Rota for the
 * logged-in seller, records a revision of the rotas table for that route, reloads the list and
 * closes the dialog.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeLstRotasActivity;

import app.sales.db.DatabaseHelper;
import app.sales.db.Rota;
import app.util.AppUtils;

public class RotaCreateDialogListener implements DialogInterface.OnClickListener {
    public final HomeLstRotasActivity activity;
    public final EditText text;

    public RotaCreateDialogListener(HomeLstRotasActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The new route is tied to the id returned by AppUtils.getLoggedUserId.
        long vendedorId = AppUtils.getLoggedUserId(this.activity);
        Rota rota = new Rota();
        // The text is taken as entered, so an empty field gives a route with an empty description.
        rota.description = this.text.getText().toString();
        rota.userId = vendedorId;
        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        db.saveRota(rota);
        // Runs after saveRota, so it receives whatever id saveRota left on rota.
        db.updateRevision("rotas", "idrota", rota.id);
        // The reload comes after both writes so that the list includes the new route.
        this.activity.loadRoutes();
        dialog.dismiss();
    }
}
