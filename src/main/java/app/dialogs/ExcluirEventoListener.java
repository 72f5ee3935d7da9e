package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.listener.EventSaveListener;
import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.ui.OrderState;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Deletes the event from the "eventos" table, removes it from the picker list, cancels its alarm
 * and notifies the host.
 */
public class ExcluirEventoListener implements DialogInterface.OnClickListener {

    public final EventPickerDialog host;
    public final OrderState item;

    public ExcluirEventoListener(EventPickerDialog host, OrderState item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = this.host.activity;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        long userId = db.userId;
        SQLiteDatabase dbw = db.getWritableDatabase();

        // The event's id serves as its idev key. Locale.US keeps the formatted number in
        // ASCII digits.
        dbw.delete("eventos", String.format(Locale.US, "%s = %d", "idev", item.id), null);

        host.adapter.remove(item);
        // The alarm is identified by the same id used as the row key.
        CommonUtils.cancelAlarm(item.id);

        EventSaveListener callback = host.saveListener;
        if (callback != null) callback.onEventRemoved(item);
    }
}
