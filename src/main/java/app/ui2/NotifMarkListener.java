package app.ui2;

import android.content.DialogInterface;

import com.lannotro.vendas.NotifActivity;

import app.sales.db.SalesFilter;

/**
 * Confirms a dialog choice by writing a notification flag for one entry.
 */
public class NotifMarkListener implements DialogInterface.OnClickListener {

    public final NotifActivity activity;
    public final SalesFilter entry;

    public NotifMarkListener(NotifActivity activity, SalesFilter entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag sent is the opposite of isIncludeCanceled(): "N" when it is true, "S" otherwise.
        activity.updateNotif(entry, entry.isIncludeCanceled() ? "N" : "S");
        dialog.dismiss();
    }

}
