/*
 * Runs SyncRunnable on a background thread while the service is kept in the foreground with a
 * silent sync notification under id 7007. onStartCommand creates the builder on the sync channel,
 * stores it in notificationBuilder and starts the foreground; the sync_all action starts the
 * worker if none exists. The show methods all change that one builder: the download message
 * updates 7007, while success and error are posted under 7008. Because the builder is shared, text
 * set earlier, such as the wait message, is still present in a later success notification.
 */
package com.lannotro.vendas.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lannotro.vendas.global.R;

import androidx.core.app.NotificationCompat;

import app.jobs.SyncRunnable;

public class SiteSyncLocalService extends Service {

    public final static int defaultId = 0;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public Thread worker;

    public SiteSyncLocalService() {
        // Required empty public constructor
    }


    public void showSuccessNotification() {

        NotificationCompat.Builder builder = notificationBuilder;
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        String title = getString(R.string.sincronizacao_finalizada);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());

        builder.setAutoCancel(false);
        // Arguments of zero with indeterminate set to false remove the progress bar from the
        // notification.
        builder.setProgress(0, 0, false);
        // The success notice removes itself after 5000 ms; the error notice has no timeout and
        // stays.
        builder.setTimeoutAfter(5000);

        notificationManager.notify(7008, notificationBuilder.build());

    }

    public final void showErrorNotification(String message) {

        NotificationCompat.Builder builder = notificationBuilder;
        builder.setSmallIcon(android.R.drawable.stat_sys_warning);
        builder.setContentTitle(message);
        builder.setContentText(getString(R.string.sincronizar_cadastros));
        builder.setProgress(0, 0, false);
        builder.setWhen(System.currentTimeMillis());

        notificationManager.notify(7008, notificationBuilder.build());

    }

    public void showDownloadNotification() {


        NotificationCompat.Builder builder = notificationBuilder;
        builder.setContentText(getString(R.string.aguarde2));
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        // A null sound together with setNotificationSilent keeps progress updates from making
        // noise.
        builder.setSound(null);

        notificationManager.notify(7007, notificationBuilder.build());
    }






    public void stopSync() {
        // Cancels the foreground notification 7007 only; a result notice under 7008 stays visible.
        notificationManager.cancel(7007);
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
            Thread tmp = worker;
            // The reference is cleared first, then the thread is interrupted; SyncRunnable must
            // react to the interrupt to stop.
            worker = null;
            tmp.interrupt();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.lannotro.CHANNEL_SYNC");

        builder.setContentTitle(getString(R.string.sincronizacao_em_andamento));
        builder.setSmallIcon(android.R.drawable.stat_notify_sync_noanim);

        notificationBuilder = builder;
        notificationBuilder.setNotificationSilent();

        // A restart after START_STICKY delivers a null intent, which takes the null-action path.
        String action = (intent == null) ? null : intent.getAction();

        if (null == action) {
            stopSync();
        }

        startForeground(7007, notificationBuilder.build());

        if ("com.lannotro.services.action.sync_all".equals(action)) {
            // Guards against starting a second sync thread when sync_all arrives again while this
            // instance holds a worker.
            if (worker == null) {
                worker = new Thread( new SyncRunnable(this, this));
                worker.setPriority(Thread.MAX_PRIORITY);
                worker.start();
            }
        } else if ("com.lannotro.services.action.stopforeground".equals(action)) {
            stopSync();

        }


        return START_STICKY;

    }

}
