/*
 * Builds a ready-made dialog that lists carriers in an editable adapter; the caller shows it, and
 * the Save button runs save(), which writes every row back and then notifies the optional
 * callback. Rows are loaded once, at construction, from DatabaseHelper. Deletion goes through a
 * DeleteHandler that gives the adapter the database, a context and this dialog. Cancel discards
 * edits simply by not saving them.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.listener.SaveCallback;
import app.listener.TransportadoraListener;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.ui.TransportadoraAdapter;

/**
 * Carriers (companies flagged as transportadora): the rows edit each carrier's name in place and
 * delete a carrier that no order references. Save writes the edited names back.
 */
public class TransportadorasDialog {

    public final Activity activity;
    public final AlertDialog dialog;
    public final DatabaseHelper dbHelper;
    /**
     * Holds the only copy of the edited rows; save() reads them from here, so a row removed from
     * the adapter is not written.
     */
    public final TransportadoraAdapter adapter;
    /** Told after save(), so the caller can reload its carrier list; may be null. */
    public SaveCallback callback;

    public TransportadorasDialog(Activity activity, SaveCallback callback) {
        this(activity);
        this.callback = callback;
    }

    public TransportadorasDialog(Activity activity) {
        this.activity = activity;
        this.dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());

        ListView listView = new ListView(activity);
        // The handler receives this dialog before the dialog field below is assigned, so during
        // construction that field is still null.
        adapter = new TransportadoraAdapter(activity, new DeleteHandler(this, dbHelper, activity));
        // Only real carriers: no "none" placeholder row.
        adapter.addAll(dbHelper.listEmpresasTransportadoras(false));
        listView.setAdapter(adapter);

        // The dialog is built but not shown; the caller calls dialog.show().
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.transportadora1)
                .setView(listView)
                .setPositiveButton(R.string.salvar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        save();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Writes every row's (possibly edited) name back to its company. */
    public void save() {
        for (int i = 0; i < adapter.getCount(); i++) {
            Company2 carrier = adapter.getItem(i);
            // Rows without a positive companyId are skipped, so only stored companies are updated;
            // a null row is skipped too.
            if (carrier != null && carrier.companyId > 0) {
                dbHelper.save(carrier);
            }
        }
        // The callback runs after every row is written, so a reload sees the new names.
        if (callback != null) {
            callback.onSaved();
        }
    }

    /**
     * Handed to the adapter as its listener; a row's delete icon reads the database (val$a), the
     * context for its toast (val$b) and the dialog whose adapter drops the row (this$0). The field
     * names are the ones the adapter reads.
     */
    public static class DeleteHandler implements TransportadoraListener {
        public final SQLiteOpenHelper val$a;
        public final Context val$b;
        public final TransportadorasDialog this$0;

        public DeleteHandler(TransportadorasDialog dialog, SQLiteOpenHelper helper, Context context) {
            this.this$0 = dialog;
            this.val$a = helper;
            this.val$b = context;
        }
    }
}
