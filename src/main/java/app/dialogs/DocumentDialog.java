/*
 * Builds an edit dialog for a SalesOrder treated as a document: the constructor inflates the
 * layout, fills the operation spinner with database operations of type C or E, and copies the
 * order's fields into the widgets. Picking an issuer goes through IssuerButtonListener,
 * CompanySearchDialog and IssuerSelectedListener, which write document.company and deliveryTime
 * directly. On OK, okListener checks that an issuer and a number are set, writes the widgets back
 * into the same order object and asks the hosting DoctoActivity to redraw.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.drawer.DoctoActivity;
import com.lannotro.vendas.global.R;

import app.listener.PendingMarker;
import app.sales.db.DatabaseHelper;
import app.sales.db.OperationType;
import app.sales.db.SalesOrder;
import app.sales.ui.OperationAdapter;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.ArrayList;

public class DocumentDialog {

    public final Activity activity;
    public Spinner operationSpinner;
    public EditText numberField;
    public DateDisplayPicker datePicker;
    public EditText valueField;
    public EditText noteField;
    public Button issuerButton;

    public AlertDialog.Builder builder;

    public SalesOrder document;
    public PendingMarker callback;

    public DocumentDialog (Activity ctx, SalesOrder doc, final PendingMarker cb) {
        activity = ctx;
        document = doc;
        callback = cb;

        builder = new AlertDialog.Builder (ctx);
        View view = ctx.getLayoutInflater ().inflate (R.layout.docto_dialog, null);
        builder.setView (view);
        // okListener is a field initializer, which runs before this constructor body, so it is
        // already set here although it is declared below.
        builder.setPositiveButton (android.R.string.ok, okListener);
        // Cancel has no listener; the order is only written in okListener, so cancelling leaves it
        // unchanged apart from an issuer already picked, which is written at selection time.
        builder.setNegativeButton (android.R.string.cancel, null);


        this.issuerButton = (Button) view.findViewById (R.id.btnDlgEmitenteDoc);
        issuerButton.setOnClickListener (new IssuerButtonListener (this, ctx, issuerButton,
                                         doc));

        this.operationSpinner = (Spinner) view.findViewById (R.id.cmbOperacao);
        this.numberField = (EditText) view.findViewById (R.id.txt_doc_numero);
        this.datePicker = (DateDisplayPicker) view.findViewById (R.id.edtDtEmissao);
        this.valueField = (EditText) view.findViewById (R.id.txt_doc_vlr);
        this.noteField = (EditText) view.findViewById (R.id.edtObsDoc);

        DatabaseHelper db = DatabaseHelper.getInstance (activity);
        ArrayAdapter adapter = new OperationAdapter (ctx);
        // Builds the literal "'C','E'", so the query returns the ids of operations whose tipo is C
        // or E.
        String typesSql = String.format ("'%s','%s'", "C", "E");
        Cursor cursor = db.getReadableDatabase ().query ("operacoes", new String[] {"idoperacao"},
                        "tipo in ("+ typesSql +")", null, null, null, null, null);
        ArrayList<OperationType> list = new ArrayList<OperationType> ();

        if (cursor != null) {
            if (cursor.moveToFirst ()) {
                do {
                    long id = cursor.getLong (cursor.getColumnIndex ("idoperacao"));
                    // Each id is loaded into a full OperationType one at a time; ids that load as
                    // null are skipped.
                    OperationType op = db.loadOperacao (id);

                    if (op != null) {
                        list.add (op);
                    }
                }
                while (cursor.moveToNext ());
            }

            cursor.close ();
        }

        adapter.addAll (list);
        operationSpinner.setAdapter (adapter);

        Spinner spin = operationSpinner;
        final ArrayAdapter adp = (OperationAdapter) spin.getAdapter ();
        long serverId = document.serverId;

// Labelled block: a match breaks out past the fallback, so only an order whose serverId matches no
// loaded operation gets the first entry. With operation ids 3 and 7, serverId 7 selects index 1
// and serverId 9 selects index 0.
SELECT:

        if (adp != null) {
            for (int i = 0; i < adp.getCount (); ++i) {
                final OperationType item = (OperationType) adp.getItem (i);

                if (item != null && item.id == serverId) {
                    spin.setSelection (i);
                    break SELECT;
                }
            }

            spin.setSelection (0);
        }

        // The same mapping is used by okListener: paymentTerm holds the document number,
        // remarks.date the issue date, netValue the value and uid the note.
        numberField.setText (document.paymentTerm);
        datePicker.showDate (document.remarks.date, ctx);
        valueField.setText (String.valueOf (document.netValue));
        noteField.setText (document.uid);

        // deliveryTime carries the issuer company id; zero means no issuer, so the button keeps
        // its layout text.
        if (document.deliveryTime != 0) {
            issuerButton.setText (document.company.name);
        }
    }

    public DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        public void onClick (DialogInterface dialog, int which) {

            // Checks run issuer first, then number; the first that fails shows a message and
            // returns before any field of the order is written.
            if (document.deliveryTime == 0) {
                AppUtils.showMessage (activity, VMApp.resString
                                      (R.string.emitente_nao_definido));
                return;
            }

            if (TextUtils.isEmpty (numberField.getText ())) {
                AppUtils.showMessage (activity, VMApp.resString
                                      (R.string.numero_da_nota_nao_definido));
                return;
            }

            document.paymentTerm = numberField.getText ().toString ();
            // serverId and operationType both come from the same selected item, keeping the id the
            // constructor uses for preselection in step with the object.
            document.serverId = ((OperationType) operationSpinner.getSelectedItem ()).id;
            document.operationType = (OperationType) operationSpinner.getSelectedItem ();
            document.remarks.setMillis (datePicker.selectedDate.getTime ());
            document.netValue = AppHelpers.readDouble (valueField);
            document.uid = noteField.getText ().toString ();

            // The dialog is opened by DoctoActivity, which redraws the header from the document.
            if (callback != null) {
                ((DoctoActivity) activity).refreshView ();
            }

            dialog.dismiss ();
        }

    };
}
