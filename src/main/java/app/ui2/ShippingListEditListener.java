/*
 * Applies the edit dialog's text as the description of the same ListaEnvio the row shows, saves
 * it, notifies the adapter's callback when set, and closes the dialog.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvio;
import app.listener.SaveCallback;

public class ShippingListEditListener implements DialogInterface.OnClickListener {

    public final ShippingListAdapter.ShippingListMenuListener menuListener;
    public final ListaEnvio shippingList;
    public final EditText textField;
    public final DatabaseHelper database;

    public ShippingListEditListener(ShippingListAdapter.ShippingListMenuListener menuListener, ListaEnvio shippingList, EditText textField, DatabaseHelper h) {
        this.menuListener = menuListener;
        this.shippingList = shippingList;
        this.textField = textField;
        this.database = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any text, including an empty one, is taken as is. The shared object changes before
        // saving, so the row shows the new text on its next redraw.
        shippingList.description = textField.getText().toString();
        database.saveListaEnvio(shippingList);
        SaveCallback callback = menuListener.getAdapter().callback;
        if (callback != null) {
            callback.onSaved();
        }
        dialog.dismiss();
    }
}
