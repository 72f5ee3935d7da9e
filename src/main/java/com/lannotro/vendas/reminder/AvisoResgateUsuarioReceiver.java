/*
 * Shows a recurring notification that opens PromoActivity while AppConfig reports a free license.
 * scheduleReminder books a one-shot exact RTC_WAKEUP alarm whose broadcast comes back to this
 * receiver. onReceive first books the next alarm ten days out and then posts the notification, so
 * each delivery keeps the chain going. Once the license is no longer free, scheduleReminder books
 * nothing more, and the chain ends after any alarm still pending fires.
 */
package com.lannotro.vendas.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lannotro.vendas.PromoActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;

import app.sales.db.AppConfig;
import app.util.AppUtils;

import java.util.Calendar;

public class AvisoResgateUsuarioReceiver extends BroadcastReceiver {

    /**
     * Fires at base + interval, both in epoch milliseconds. For example, base = now and interval =
     * 864,000,000 gives an alarm ten days from now.
     */
    public static void scheduleReminder(long base, long interval) {
        Context context = VMApp.instance.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            Intent intent = new Intent(context, AvisoResgateUsuarioReceiver.class);
            PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pi);
        }

        // For a non-free license the method ends here, so no new alarm is booked.
        if (!AppConfig.isFreeLicense()) {
            return;
        }

        AlarmManager am = (AlarmManager) VMApp.instance.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        Intent intent = new Intent(context, AvisoResgateUsuarioReceiver.class);
        // Request code 0 with the same target makes this PendingIntent match an earlier one, so
        // setting the alarm replaces a pending reminder instead of adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        long when = base + interval;

        // API 23+ uses the idle-exempt exact alarm so it can still fire in Doze. API 19-22 needs
        // setExact because set may be batched there, and older versions get set, which is exact on
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, when, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, when, pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Rescheduling comes before the notification is built, so the next reminder is booked even
        // when no NotificationManager is available.
        long hoje = Calendar.getInstance().getTimeInMillis();
        // 10 * 3600 * 24 * 1000 = 864,000,000 ms, which still fits in int before widening to long.
        long interval = 10 * 3600 * 24 * 1000; // Daqui 10 dias

        scheduleReminder(hoje, interval);

        Intent i = new Intent(context, PromoActivity.class);
        PendingIntent pend = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");
        b.setAutoCancel(true); // fecha ao tocar
        // 5 is DEFAULT_SOUND (1) | DEFAULT_LIGHTS (4).
        b.setDefaults(5); // som e luzes padrao

        b.setWhen(System.currentTimeMillis());
        int highlightColor = AppUtils.highlightColor;
        b.setSmallIcon(R.drawable.notif_icon_transp);
        b.setContentIntent(pend);

        b.setContentTitle(VMApp.getResourceString(R.string.chegando_ao_final_do_periodo));
        b.setContentText(VMApp.getResourceString(R.string.vendas_mobile_toque_para_atualizar_para_pro));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Fixed id 1 means a newer reminder replaces one still showing instead of stacking.
            notificationManager.notify(1, b.build());
        }

    }

}
