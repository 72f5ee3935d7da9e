package com.lannotro.vendas.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.NotifActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.NotificationLoader;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/**
 * Periodic check for unread notices (the work WorkManager would run; WorkManager is not in the
 * build, so this is a JobService on the platform JobScheduler, needing a network). Each run loads
 * the unread notices from the web API into the local table, stores the unread count for the
 * "avisos" tab badge (TMP_BADGE_NOTIF_AVISOS), tells open screens through UPDATE_UNREAD and, when
 * the count grew, posts a notification that opens the notices list.
 * Manifest: service with android:permission="android.permission.BIND_JOB_SERVICE".
 */
public class NotifNaoLidasWorker extends JobService {

    public static final int JOB_ID = 4010;
    public static final long INTERVAL_MS = 3 * 60 * 60 * 1000L;
    public static final String BADGE_PREF = "TMP_BADGE_NOTIF_AVISOS";

    /** Schedules the periodic check once; an already scheduled job is kept. */
    public static void scheduleWork(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null || scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, NotifNaoLidasWorker.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(INTERVAL_MS)
                .build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = doWork(getApplicationContext());
                jobFinished(params, !ok);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    /** One check; false when the notices could not be loaded (the job is retried). */
    public static boolean doWork(Context context) {
        if (!new NotificationLoader(context, true).load()) {
            return false;
        }
        int before = AppUtils.parseIntOrNull(AppUtils.getPref(context, BADGE_PREF));
        int unread = DatabaseHelper.getInstance(context).getUnreadNotifs().size();
        AppUtils.putStringPref(BADGE_PREF, String.valueOf(unread));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lannotro.vendas.UPDATE_UNREAD"));
        if (unread > before) {
            notifyUnread(context, unread);
        }
        return true;
    }

    public static void notifyUnread(Context context, int unread) {
        Intent open = new Intent(context, NotifActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, JOB_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT")
                .setSmallIcon(R.drawable.notif_icon_transp)
                .setContentTitle(VMApp.getAppName())
                .setContentText(unread == 1 ? "Você tem 1 aviso não lido." : "Você tem " + unread + " avisos não lidos.")
                .setContentIntent(pending)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(JOB_ID, builder.build());
        }
    }
}
