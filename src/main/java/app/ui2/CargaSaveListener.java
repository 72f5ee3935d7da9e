/*
 * Handles the save button of an edit dialog for a load: copies the typed code and the logged user
 * id into the entry, persists it, bumps its revision, notifies the adapter's menu host and closes
 * the dialog.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

public class CargaSaveListener implements DialogInterface.OnClickListener {

    public final CargaAdapter.CargaMenuListener owner;
    public final ConfigEntry cargo;
    public final EditText input;
    public final DatabaseHelper database;

    public CargaSaveListener(
            CargaAdapter.CargaMenuListener owner,
            ConfigEntry cargo,
            EditText input,
            DatabaseHelper database
    ) {
        this.owner = owner;
        this.cargo = cargo;
        this.input = input;
        this.database = database;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // webId takes the value returned by getLoggedUserId for this context at the moment of saving.
        long lastId = AppUtils.getLoggedUserId(owner.adapter.context);

        cargo.code = input.getText().toString();
        cargo.webId = lastId;

        // Saving comes before updateRevision so the revision is recorded for the row just written,
        // keyed by its idcarga.
        database.saveCarga(cargo);
        database.updateRevision("cargas", "idcarga", cargo.id);

        if (owner.adapter.menuHost != null) {

            owner.adapter.menuHost.onSaved();

        }

        dialog.dismiss();

    }

}
