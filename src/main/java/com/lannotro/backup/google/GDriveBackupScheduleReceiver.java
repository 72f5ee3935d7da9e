/*
 * Keeps a daily backup running with one-shot exact alarms. scheduleDailyBackup turns the saved
 * "HH:MM" time into the next future moment and passes it to scheduleAlarm, which arms an alarm
 * that broadcasts back to this receiver. Each broadcast re-arms the following day and starts
 * GDriveBackupService.
 */
package com.lannotro.backup.google;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lannotro.vendas.VMApp;

import app.util.AppUtils;

import java.util.Calendar;

public class GDriveBackupScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms set here fire once, so each firing re-arms the next one before starting the
        // backup service. From Android 8 the service is started as a foreground service, which it
        // confirms with startForeground, since a plain start from the background is refused.
        GDriveBackupScheduleReceiver.scheduleDailyBackup();
        Intent serviceIntent = new Intent(context, GDriveBackupService.class);
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    public static void scheduleDailyBackup(){
        String backupTime = AppUtils.getBackupTime();
        // An empty time or "00:00" returns before scheduleAlarm, so no alarm is cancelled or set
        // by this call.
        if (backupTime.isEmpty() || backupTime.equals("00:00")){
            return;
        }
        Calendar calendarStart = Calendar.getInstance();
        // The time must be "HH:MM": a string without a colon throws ArrayIndexOutOfBoundsException
        // and non-digits throw NumberFormatException, and neither is caught here.
        calendarStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(backupTime.split(":")[0]));
        calendarStart.set(Calendar.MINUTE, Integer.parseInt(backupTime.split(":")[1]));
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);
        // A moment that is now or already past moves 86,400,000 ms ahead. With "14:30" at 16:00
        // the alarm goes to 14:30 tomorrow; at 09:00 it stays today.
        if(calendarStart.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()){
            calendarStart.add(Calendar.MILLISECOND, (int)(1000*60*60*24));
        }
        GDriveBackupScheduleReceiver.scheduleAlarm(calendarStart.getTimeInMillis() ,1000*60*60*24);
    }
    public static void scheduleAlarm(long initialTime, long time) {
        // This uses the application instance, so VMApp.instance must already be set.
        Context context = VMApp.instance.getApplicationContext();
        // Cancel current pending intents.
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent alarmIntent = new Intent(context, GDriveBackupScheduleReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }

        // Get a new alarm manager
        alarmManager =
                (AlarmManager) VMApp.instance.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) {
            return;
        }
        Intent alarmIntent = new Intent(context, GDriveBackupScheduleReceiver.class);
        // A broadcast PendingIntent with request code 0 targets this receiver; setting an alarm
        // with an equal PendingIntent replaces any earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        // From API 23 setExactAndAllowWhileIdle lets the alarm fire during Doze; on API 19 to 22
        // setExact avoids the batching that set gets there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, initialTime, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, initialTime, pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, initialTime, pendingIntent);
        }
    }
}
