/*
 * Provides a static helper that asks AlarmManager to cancel an alarm tied to a PendingIntent for
 * BackupScheduleReceiver with request code 0; the work handler does nothing.
 */
package com.lannotro.backup.google;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class BackupScheduleIntent extends JobIntentService {

    /**
     * Cancels the pending intent scheduled for {@link BackupScheduleReceiver}.
     */
    public static void cancelBackupAlarm(Context context) {
        Intent intent = new Intent(context, BackupScheduleReceiver.class);
        // AlarmManager only cancels alarms whose PendingIntent matches this one in kind, request
        // code and intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onHandleWork(Intent intent) {

    }
}
