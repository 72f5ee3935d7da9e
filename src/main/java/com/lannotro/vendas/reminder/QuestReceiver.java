/*
 * Runs a repeating nudge every 36 hours that points the user at one setup task. Each delivery
 * books the next alarm through scheduleAlarm and then checks FinanView50Quest: the backup quest is
 * tested first, then the tutorial-video quest. At most one notification is posted, and it opens
 * the matching screen. showNotification posts it with fixed id 12, so a new nudge replaces the
 * last one.
 */
package com.lannotro.vendas.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.finan.FinanView50Quest;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.tutorial.YouTubeTutorial;

import androidx.core.app.NotificationCompat;


import java.util.Calendar;

public class QuestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        long hoje = Calendar.getInstance().getTimeInMillis();
        // 36 * 3600 * 1000 = 129,600,000 ms, within int range before it is added to the long base.
        long interval = 36 * 3600 * 1000; // Daqui a 36 horas

        scheduleAlarm(hoje, interval);

        // The video branch runs only when isPending returns true for the backup quest. When both
        // checks return true nothing is posted, but the next alarm is already booked.
        if (!FinanView50Quest.isPending(FinanView50Quest.QuestType.QUEST_BACKUP)) {
            String title = VMApp.getResourceString(R.string.configure_o_backup_para_roteger_os_dados);
            String message = VMApp.getResourceString(R.string.toque_aqui_para_configurar);
            Intent intentNotif = new Intent(context, GDriveConfigurarActivity.class);
            showNotification(context, title, message, intentNotif);
        }
        else if(!FinanView50Quest.isPending(FinanView50Quest.QuestType.QUEST_VIDEO_COUNT)) {
            String title = VMApp.getResourceString(R.string.controle_de_financas_e_vendas);
            String message = VMApp.getResourceString(R.string.assista_os_videos_tutoriais);
            Intent intentNotif = new Intent(context, YouTubeTutorial.class);
            showNotification(context, title, message, intentNotif);
        }

    }

    public void showNotification(Context context, String title, String message, Intent notifIntent) {

        // FLAG_UPDATE_CURRENT with request code 0 and an equal intent refreshes an existing
        // PendingIntent instead of creating another.
        PendingIntent pend = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");
        b.setAutoCancel(true); // fecha ao tocar
        b.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

        b.setWhen(System.currentTimeMillis());
        b.setSmallIcon(R.drawable.notif_icon_transp);
        b.setContentIntent(pend);

        b.setContentTitle(title);
        b.setContentText(message);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the nudge is dropped, but the next alarm was already set
        // in onReceive.
        if (notificationManager == null) return;

        notificationManager.notify(12, b.build());
    }

    /**
     * Books one exact wake-up alarm at base + interval that broadcasts to this receiver. For
     * example, base = now and interval = 129,600,000 gives now + 36 h.
     */
    public static void scheduleAlarm(long base /* Current Time */, long interval) {

        Context context = VMApp.instance.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            Intent intent = new Intent(context, QuestReceiver.class);
            PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pi);
        }

        AlarmManager am = (AlarmManager) VMApp.instance.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (am == null) return;

        Intent intent = new Intent(context, QuestReceiver.class);
        // requestCode and the target class identify this PendingIntent, so rescheduling replaces
        // the pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        long when = base + interval;

        // Same API-level choice as for exact alarms elsewhere: idle-exempt on 23+, setExact on
        // 19-22, plain set before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, when, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, when, pi);
        }

    }

    /**
     * Request code shared by the alarm's broadcast PendingIntent. Keeping it fixed is what lets
     * each reschedule replace the previous alarm.
     */
    public static final int requestCode = 0;

}
