/*
 * Shows the notification for a scheduled agenda event when the alarm set by AlarmScheduler fires.
 * The intent action carries the event id as a decimal string. The event is loaded from EventStore,
 * and its type, reason and company are filled in, with empty objects as fallbacks. The title,
 * text, sound and tap target are derived from them. Every notification uses id 1, so a new
 * reminder replaces the one shown before, and any exception is swallowed so the broadcast ends
 * quietly.
 */
package com.lannotro.vendas.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.EventReason;
import app.sales.db.EventType;
import app.sales.db.RegistryStore;
import app.sales.db.RegistryStore.RegistryKey;
import app.sales.ui.EventIconAdapter;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.util.AppUtils;
import app.util.FileConstants;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(intent.getAction() == null) return;
            // AlarmScheduler sets the action to String.valueOf(alarmId), so "42" gives id 42; a
            // non-numeric action throws and ends in the empty catch.
            long idf = Long.parseLong(intent.getAction());
            EventStore eventStore = new EventStore(context);
            OrderState order = eventStore.getEvent(idf);
            if(order == null) return;
            order.type = eventStore.getType(order.typeId);
            order.reason = eventStore.getReason(order.reasonId);
            order.company = DatabaseHelper.getInstance(context).getEmpresa(order.companyId);
            // The empty placeholder objects let the lines below read fields without null checks.
            if (order.company == null) order.company = new Company2();

            if(order.type  == null) order.type = new EventType();
            if(order.reason == null) order.reason = new EventReason();
            // The title falls back in order: the event description, then the company trade name
            // when companyId is above 0, then the generic reminder string.
            String title = AppUtils.firstNonEmpty(order.description, AppUtils.firstNonEmpty((order.company.companyId > 0 ? order.company.displayNameTrade() : ""), VMApp.getStringRes(R.string.vendas_mobile_lembrete)));
            // The body is the type label, the reason label unless the reason code is "N", a line
            // separator, and then the notes.
            String msg = "".concat(order.type.label).concat(" ").concat(order.reason.code.equals("N") ? "" : order.reason.label).concat(FileConstants.LINE_SEPARATOR).concat(order.notes);

            PendingIntent pending = null;
            // Only type code "A" gets a tap target that opens the birthdays list. For other types
            // pending stays null, and tapping only dismisses the notification through auto-cancel.
            if("A".equals(order.type.code)) {
                Intent intentAniversario = new Intent(context, HomeLstAniversariosActivity.class);
                pending = PendingIntent.getActivity(context, 0, intentAniversario, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");
            b.setAutoCancel(true);
            long when = System.currentTimeMillis();
            b.setWhen(when);
            b.setSmallIcon(EventIconAdapter.getIconResource(order.type.duration));
            b.setContentTitle(title);
            b.setContentText(msg);

            Uri sound = null;
            try {
                // A saved ringtone URI takes priority; an empty value or any read error falls back
                // to the default notification sound.
                String shrt = RegistryStore.readString(RegistryKey.AGENDA_TOQUE_NOTIFICACAO, "");
                if(!shrt.equals("")) sound = Uri.parse(shrt);
                else sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } catch (Exception ex) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            b.setSound(sound);
            b.setDefaults(Notification.DEFAULT_LIGHTS);

            b.setContentIntent(pending);
            b.setContentInfo(VMApp.getStringRes(R.string.info));

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(1, b.build());
        } catch (Exception e) {
        }
    }
}
