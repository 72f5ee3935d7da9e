/*
 * Runs SyncJobRunnable on a background thread inside a foreground service and reports progress
 * through notifications. onStartCommand builds an ongoing, indeterminate notification on the low
 * channel, stores that builder in notificationBuilder and calls startForeground under
 * foregroundId. For the publish action it then starts the worker thread if none exists.
 * showMessage and updateProgress change that shared builder and re-post it under the same id, so
 * they rely on onStartCommand having run first. showNotificationMessage posts a separate
 * auto-cancelling notification, and onDestroy interrupts the worker.
 */
package com.lannotro.vendas.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;

import app.jobs.SyncJobRunnable;

public class SiteSyncJobsService extends Service {

    public final static int defaultId = 0;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    /**
     * 7007: the id of the ongoing foreground notification that showMessage, updateProgress and
     * stopForegroundService all address.
     */
    public int foregroundId = defaultId + 7007;
    public Thread worker;

    public SiteSyncJobsService() {
    }


    public void showMessage(boolean status, String message) {

        // This is the same builder object, not a copy, so text and icon set here stay in every
        // later post of the foreground notification.
        NotificationCompat.Builder builder = notificationBuilder;
        builder.setContentText(message);
        int codigoIcon = R.drawable.notif_icon_transp;
        builder.setSmallIcon(codigoIcon);

        notificationManager.notify(foregroundId, notificationBuilder.build());
    }


    public void showNotificationMessage(String message) {

        // 7008 differs from foregroundId, so this message appears beside the progress notification
        // instead of replacing it.
        int defid = defaultId + 7008;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(VMApp.instance.getApplicationContext(), "com.lannotro.CHANNEL_DEFAULT");
        builder.setContentText(message);

        int codigoIcon = R.drawable.notif_icon_transp;
        builder.setSmallIcon(codigoIcon);

        builder.setAutoCancel(true);

        this.notificationManager.notify(defid, builder.build());
    }

    public void updateProgress(boolean upload) {
        NotificationCompat.Builder builder = notificationBuilder;
        // Upload is the default; passing false switches both the title and the icon to download.
        int icon = android.R.drawable.stat_sys_upload;
        String title = "Envio em andamento";
        if (! upload) {
            title ="Download em andamento";
            icon = android.R.drawable.stat_sys_download;
        }
        builder.setContentTitle(title);
        builder.setSmallIcon(icon);

        notificationManager.notify(foregroundId, notificationBuilder.build());
    }



    public void stopForegroundService() {
        notificationManager.cancel(foregroundId);
        // Removing the foreground notification and then calling stopSelf ends the service, which
        // leads to onDestroy interrupting the worker.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (worker != null) {
            // The field is cleared before the interrupt; the interrupt only signals, so the
            // runnable has to notice it to stop.
            Thread tmp = worker;
            worker = null;
            tmp.interrupt();
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notifBuilder =
                new NotificationCompat.Builder(this,"com.lannotro.CHANNEL_LOW");

        notifBuilder.setContentTitle("Atualização em andamento");
        notifBuilder.setContentText("Favor aguarde");
        notifBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        notifBuilder.setProgress(0, 100, true);
        notifBuilder.setOngoing(true);

        notificationBuilder = notifBuilder;

        // With START_STICKY the system can restart the service with a null intent, which ends up
        // here as a null action.
        String action = (intent == null) ? null : intent.getAction();

        if (null == action) {
            stopForegroundService();
        }

        startForeground(foregroundId, notificationBuilder.build());

        if ("com.lannotro.services.action.publish".equals(action)) {
            // The null check keeps repeated publish intents from starting a second thread while
            // this service instance still holds one.
            if (worker == null) {
                worker = new Thread( new SyncJobRunnable(this, intent, this));
                worker.setPriority(Thread.MAX_PRIORITY);
                worker.start();
            }
        } else if ("com.lannotro.services.action.stopforeground".equals(action)) {
            stopForegroundService();
        }

        return START_STICKY;
    }
}
