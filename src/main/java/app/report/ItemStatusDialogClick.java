/*
 * Dialog button handler that writes a read flag for the notification named by the filter, reloads
 * the fragment's list and closes the dialog.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.DatabaseHelper;
import app.sales.db.SalesFilter;

public class ItemStatusDialogClick implements DialogInterface.OnClickListener {
    public final NotificationsFragment fragment;
    public final SalesFilter filter;

    public ItemStatusDialogClick(NotificationsFragment fragment, SalesFilter filter) {
        this.fragment = fragment;
        this.filter = filter;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The flag is "N" when the filter includes canceled items and "S" otherwise.
        String lidoStr = filter.isIncludeCanceled() ? "N" : "S";
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(fragment.getActivity());
        dbHelper.updateNotifLido(filter.name, lidoStr);
        fragment.refreshList(true);
        dialog.dismiss();
    }
}
