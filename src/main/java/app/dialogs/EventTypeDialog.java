/*
 * Dialog for editing the list of event types. Rows loaded from EventStore fill a
 * TipoEventoAdapter2 shown in a ListView, and the add button appends a blank row. The save button
 * writes every row to the tipos_eventos table, calls the SaveCallback and closes the dialog. Rows
 * with id 0 are inserted under a fresh sequence id, and all others are updated in place. Deleting
 * goes through the adapter's CategoryActions.onDelete, which refuses while any row in eventos
 * still points at the type.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.CategoryActions;
import app.listener.SaveCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.EventType;
import app.sales.ui.TipoEventoAdapter2;
import app.sales.ui.EventStore;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventTypeDialog {

    public final Activity activity;
    public final Dialog dialog;
    public ListView lvTipos;
    public TipoEventoAdapter2 tiposAdapter;
    public ImageView btnAdd;
    public ImageView btnSave;

    public EventTypeDialog(final Activity activity, final SaveCallback callback) {
        this.activity = activity;
        dialog        = new Dialog(activity);

        dialog.setContentView(R.layout.activity_dialog_tipo_evento);

        lvTipos = (ListView)dialog.findViewById(R.id.lvTipoEventoCad);

        btnAdd  = (ImageView)dialog.findViewById(R.id.img_menu_add_tipo_ev);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank type carries id 0, which the save handler treats as not yet stored and
                // inserts.
                tiposAdapter.add(new EventType(0L, "", 0, ""));
            }
        });

        btnSave = (ImageView)dialog.findViewById(R.id.img_menu_salvar_tipo_ev);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);

                // The current profile id is written into idperfil of each saved row, so types are
                // stored per profile.
                long slot = dbHelper.profileId;

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Every adapter row is written whether or not it changed; new and edited rows
                // share the same ContentValues built below.
                for(int x = 0; x < tiposAdapter.getCount(); x++) {
                    EventType item = tiposAdapter.getItem(x);

                    ContentValues cv = new ContentValues();
                    cv.put("ds_tipo", item.label);
                    cv.put("icone", item.duration);
                    cv.put("tipo", item.code);
                    cv.put("idperfil", slot);

                    long id = item.id;
                    // Id 0 marks a row never stored. A new id is taken from nextSequence for
                    // tipos_eventos and written back to the item, so a second save in the same
                    // dialog updates that row instead of inserting it again.
                    if (id == 0) {
                        id = dbHelper.nextSequence("tipos_eventos", true);
                        item.id = id;
                        cv.put("idtipoev", id);
                        db.insert("tipos_eventos", null, cv);
                    } else {
                        // Locale.US keeps the id in plain ASCII digits in the WHERE clause, e.g.
                        // idtipoev = 42.
                        String where = String.format(
                            Locale.US,
                            "%s = %d",
                            "idtipoev",
                            id
                        );
                        db.update("tipos_eventos", cv, where, null);
                    }
                }

                // The callback is optional; with null, saving just closes the dialog.
                if (callback != null) {
                    callback.onSaved();
                }

                dialog.dismiss();
            }
        });


        // EventStore supplies both the initial list of types and the databases used by the delete
        // handler.
        final EventStore store = new EventStore(activity);

        tiposAdapter = new TipoEventoAdapter2(activity, new CategoryActions() {
            @Override
            public void onDelete(Object c) {

                EventType category = (EventType)c;

                if (category == null) {
                    return;
                }

                // A type can only be deleted when no event references it
                SQLiteDatabase readableDatabase = store.dbHelper.getReadableDatabase();

                // Counts the rows in eventos whose idtipoev equals this type's id; only a count of
                // 0 lets the delete go ahead.
                Cursor cursor = readableDatabase.rawQuery(
                    String.format(
                        Locale.US,
                        "SELECT  count(%s) FROM %s where %s = %d",
                        "idtipoev",
                        "eventos",
                        "idtipoev",
                        category.id
                    ),
                    null
                );

                // An aggregate count query returns exactly one row, so the first row holds the
                // count.
                cursor.moveToFirst();

                int count = cursor.getInt(0);

                cursor.close();

                boolean canDelete = count == 0;

                if (!canDelete) {
                    Toast.makeText(
                        activity,
                        VMApp.resString(
                            R.string.a_agenda_possui_alguma_referencia_a_este_cadastro_por_isso_nao_e_possivel_apagar_lo
                        ),
                        Toast.LENGTH_LONG
                    ).show();
                } else {
                    // The row is removed from the table first and then from the adapter, so the
                    // list stays in step with the database.
                    store.writableDb.delete(
                        "tipos_eventos",
                        String.format(Locale.US, "%s = %d", "idtipoev", category.id),
                        null
                    );
                    tiposAdapter.remove(category);
                }
            }

            // Nothing happens on edit; save reads the current item values straight from the
            // adapter.
            @Override
            public void onEdit(Object c) {
            }
        });

        // The adapter is filled before it is attached to the list view, so the list first shows
        // every stored type.
        tiposAdapter.addAll(store.getAllTypes());

        lvTipos.setAdapter(tiposAdapter);
    }
}
