/*
 * Shows a dialog for editing the list of event statuses stored in the status_eventos table. The
 * adapter is filled from EventStore when the dialog is built. The add button appends blank unsaved
 * rows. The delete callback removes rows from the list and, for saved ones, from the table. The
 * save button inserts or updates every row, then notifies the caller and closes. A status keeps id
 * 0 until it is first saved.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.listener.SaveCallback;
import app.listener.StatusListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.EventStatus;
import app.sales.ui.EventStore;
import app.sales.ui.StatusEventoAdapter;

public class EventStatusDialog {

    /**
     * The constructor sets this dialog up but does not show it.
     */
    public final Dialog dialog;
    public final Activity activity;
    public ImageView addButton;
    public ImageView saveButton;
    public ListView listView;
    public StatusEventoAdapter adapter;

    public EventStatusDialog(final Activity context, final SaveCallback onSaveCallback) {
        this.activity = context;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.activity_dialog_status_evento);

        //
        // Define helper listeners for the ListView
        //
        final StatusListener helperListener = new StatusListener() {
            // adapter is read only when a row asks to be deleted, which happens after the
            // constructor has assigned it at the end.
            @Override
            public void onDelete(EventStatus status) {
                if (status == null) {
                    return;
                }
                // A status can only be deleted when no event references it; unsaved rows
                // (id 0) only leave the list.
                if (status.statusId != 0) {
                    SQLiteDatabase sdb = DatabaseHelper.getInstance(activity).getWritableDatabase();
                    // The count query returns one row, so moveToFirst and getInt(0) are enough;
                    // the cursor is closed before either branch returns.
                    Cursor cursor = sdb.rawQuery("SELECT count(idstatusev) FROM eventos where idstatusev = ?",
                            new String[]{String.valueOf(status.statusId)});
                    cursor.moveToFirst();
                    int count = cursor.getInt(0);
                    cursor.close();
                    if (count > 0) {
                        Toast.makeText(activity, VMApp.resString(R.string.a_agenda_possui_alguma_referencia_a_este_cadastro_por_isso_nao_e_possivel_apagar_lo), Toast.LENGTH_LONG).show();
                        return;
                    }
                    sdb.delete("status_eventos", "idstatusev = ?", new String[]{String.valueOf(status.statusId)});
                }
                // Reached for unsaved rows and after a successful table delete, so the list stays
                // in line with the table.
                adapter.remove(status);
            }
        };

        listView = (ListView) dialog.findViewById(R.id.lvStatusEventoCad);

        addButton = (ImageView) dialog.findViewById(R.id.img_menu_add_status_ev);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New rows have id 0 and empty text; nothing is written until save is pressed.
                adapter.add(new EventStatus(0, "", ""));
            }
        });

        saveButton = (ImageView) dialog.findViewById(R.id.img_menu_salvar_status_ev);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // SQL
                DatabaseHelper db = DatabaseHelper.getInstance(activity);

                // Every row written below is tagged with the helper's current profile id.
                long cId = db.profileId;
                SQLiteDatabase sdb = db.getWritableDatabase();

                // Saves every row in adapter order, including rows left blank.
                for (int i = 0; i < adapter.getCount(); i++) {
                    ContentValues cd = new ContentValues();

                    EventStatus ns = adapter.getItem(i);

                    cd.put("ds_status", ns.label);
                    cd.put("tipo", ns.statusKey);
                    cd.put("idperfil", cId);

                    if (ns.statusId == 0) {
                        // The new id from nextSequence is written back into the row, so a second
                        // save updates it instead of inserting it again.
                        long nId = db.nextSequence("status_eventos", true);

                        cd.put("idstatusev", nId);
                        ns.statusId = nId;

                        sdb.insert("status_eventos", null, cd);
                    } else {
                        // Locale.US keeps the id as ASCII digits in the WHERE clause.
                        sdb.update("status_eventos", cd, String.format(Locale.US, "%s = %d", "idstatusev", ns.statusId), null);
                    }
                }

                // The callback runs only after all rows are written, and the dialog closes whether
                // or not a callback was given.
                if (onSaveCallback != null)
                    onSaveCallback.onSaved();
                dialog.dismiss();
            }
        });

        // These rows start the list; later adds and deletes change the table only through save or
        // the delete callback.
        EventStore db = new EventStore(context);

        adapter = new StatusEventoAdapter(context, helperListener);
        adapter.addAll(db.getAllStatuses());

        listView.setAdapter(adapter);
    }

}
