/*
 * Saves the rename typed in the edit dialog. The text becomes the description of the same Rota
 * object the row shows, and userId is set to the logged-in user. After saving, the row's revision
 * is updated, the adapter's callback runs when set, and the dialog closes.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.sales.db.DatabaseHelper;
import app.sales.db.Rota;
import app.util.AppUtils;

public class RouteEditListener implements DialogInterface.OnClickListener {

    public final RouteAdapter.RouteMenuListener menuListener;
    public final Rota route;
    public final EditText textField;
    public final DatabaseHelper database;

    public RouteEditListener(RouteAdapter.RouteMenuListener menuListener, Rota route, EditText textField, DatabaseHelper database) {
        this.menuListener = menuListener;
        this.route = route;
        this.textField = textField;
        this.database = database;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long lastId = AppUtils.getLoggedUserId(menuListener.adapter.context);
        // Any text, including an empty one, is taken as is.
        route.description = textField.getText().toString();
        route.userId = lastId;
        database.saveRota(route);
        // This runs after saveRota, so it uses the id the saved route carries.
        database.updateRevision("rotas", "idrota", route.id);
        if (menuListener.adapter.callback != null) {
            menuListener.adapter.callback.onSaved();
        }
        dialog.dismiss();
    }

}
