/*
 * Dialog handler that turns the checked rows of an AlertDialog's list into a comma-joined string
 * of the matching items, stores it in BluetoothFields.cachedFields and the
 * "campos_relatorio_bluetooth" preference, calls the config's prefs callback with null, and closes
 * the dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import app.sales.db.Prefs;

import java.util.ArrayList;
import java.util.List;

/** Saves the checked items to the preferences */
public class CheckedItemsClickListener implements DialogInterface.OnClickListener {

    public final BluetoothFields.FieldsConfig listener;
    /**
     * Indexed by list position, so it must follow the same order as the dialog's rows.
     */
    public final List items;

    /**
     * Saves the checked items to the preferences
     *
     * @param listener The listener that will receive the result
     */
    public CheckedItemsClickListener(BluetoothFields.FieldsConfig listener, List items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final List selectedItems = new ArrayList();

        AlertDialog alertDialog = (AlertDialog) dialog;
        ListView listView = alertDialog.getListView();
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            // The array can hold positions stored as false after being unchecked, so only true
            // entries are taken.
            if (checkedItemPositions.valueAt(i)) {
                selectedItems.add(items.get(checkedItemPositions.keyAt(i)));
            }
        }
        String preferences = TextUtils.join(FileConstants.COMMA, selectedItems);
        BluetoothFields.cachedFields = preferences;
        Prefs.putString(
                "campos_relatorio_bluetooth",
                preferences);

        if (listener.prefs != null) {
            listener.prefs.onError(null);
        }
        dialog.dismiss();
    }
}
