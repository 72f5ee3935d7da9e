/*
 * Saves a new send list named by the dialog's text field for the logged-in user, then reloads the
 * activity's lists and dismisses the dialog. The text is taken exactly as entered, so an empty
 * field saves a list with an empty description.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.EditText;

import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvio;
import app.util.AppUtils;

import com.lannotro.vendas.drawer.HomeListasEnvioActivity;

public class SaveListNameClickListener implements DialogInterface.OnClickListener {
    public final HomeListasEnvioActivity activity;
    public final EditText text;

    public SaveListNameClickListener(HomeListasEnvioActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long usuId = AppUtils.getLoggedUserId(activity);
        ListaEnvio listaEnvio = new ListaEnvio();
        listaEnvio.description = text.getText().toString();
        listaEnvio.userId = usuId;
        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        db.saveListaEnvio(listaEnvio);
        activity.reloadListas();
        dialog.dismiss();
    }
}
