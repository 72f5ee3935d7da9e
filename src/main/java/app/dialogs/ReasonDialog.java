/*
 * Edits the list of event reasons in a Dialog. Rows are loaded from EventStore.getAllReasons into
 * a MotivoAdapter. The add icon appends a blank EventReason with id 0. The save icon writes every
 * adapter row to motivo_eventos under the helper's profileId, inserting rows with id 0 under a new
 * id from nextSequence and updating the rest by id. After saving it notifies the SaveCallback, if
 * any, and closes.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.listener.ReasonListener;
import app.listener.SaveCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.EventReason;
import app.sales.ui.EventStore;
import app.sales.ui.MotivoAdapter;

import com.lannotro.vendas.global.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dialogo de manutencao de motivo.
 */
public class ReasonDialog {

    public final Dialog dialog;
    public final Activity activity;
    public ListView listView;
    public ImageView addButton;
    public ImageView saveButton;
    public MotivoAdapter reasonAdapter;


    public ReasonDialog(final Activity activity, final SaveCallback callback) {

        this.activity = activity;
        dialog = new Dialog(this.activity);
        dialog.setContentView(R.layout.activity_dialog_motivo_evento);


        this.listView = (ListView) dialog.findViewById(R.id.lvMotivoEventoCad);

        this.addButton = (ImageView) dialog.findViewById(R.id.img_menu_add_motivo_ev);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 marks the row as new, so save inserts it.
                EventReason ev = new EventReason(0, "", "");

                reasonAdapter.add(ev);

            }
        });

        this.saveButton = (ImageView) dialog.findViewById(R.id.img_menu_salvar_motivo_ev);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                DatabaseHelper helper = DatabaseHelper.getInstance(activity);
                long profileId = helper.profileId;
                SQLiteDatabase db = helper.getWritableDatabase();

                for (int i = 0; i < reasonAdapter.getCount(); i++) {
                    EventReason item = reasonAdapter.getItem(i);
                    ContentValues values = new ContentValues();
                    values.put("ds_mot", item.label);
                    values.put("tipo", item.code);
                    values.put("idperfil", profileId);

                    if(item.id == 0) {
                        //insert
                        item.id = helper.nextSequence("motivo_eventos",true);
                        values.put("idmotivoev", item.id);

                        db.insert("motivo_eventos", null, values);

                    }else {
                        //update
                        String where = String.format(Locale.US,"%s = %d","idmotivoev",item.id);
                        db.update("motivo_eventos", values, where, null);

                    }

                }



                if(callback != null){
                    callback.onSaved();
                }
                dialog.dismiss();
            }
        });

        // The same EventStore loads the rows and is handed to ReasonDialogListener.
        EventStore eventStore = new EventStore(activity);

        // The click handlers above read reasonAdapter only when clicked, so assigning it after
        // wiring them is enough.
        reasonAdapter = new MotivoAdapter(activity, new ReasonDialogListener(this, eventStore, activity
        ));
        reasonAdapter.addAll(eventStore.getAllReasons());
        listView.setAdapter(reasonAdapter);

    }
}
