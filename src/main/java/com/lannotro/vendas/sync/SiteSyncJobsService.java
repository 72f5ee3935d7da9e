package com.lannotro.vendas.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import e.i.e.j_2;

import app.jobs.SyncJobRunnable;
import app.util.AppUtils;

/**
 * Foreground service that runs one SyncJobRunnable thread for the publish action and stops itself
 * on the stopforeground action.
 */
public class SiteSyncJobsService extends Service {

    public final static int defaultId = 0;
    public NotificationManager notificationManager;
    public j_2 notificationBuilder;

    /**
     * 0 + 7007 = 7007. showNotificationMessage posts under 7008, so its messages never replace
     * this ongoing notification.
     */
    public int foregroundId = defaultId + 7007;
    public Thread worker;

    public SiteSyncJobsService() {
    }


    public void showMessage(boolean status, String message) {

        j_2 builder = notificationBuilder;
        builder.d(message);
        int debugMode = AppUtils.debugMode;
        int codigoIcon = R.drawable.notif_icon_transp;
        builder.A.icon = codigoIcon;

        // Reuses the shared builder and foregroundId, so the foreground notification is updated in
        // place and no second notification is added.
        notificationManager.notify(foregroundId, notificationBuilder.b());
    }


    public void showNotificationMessage(String message) {

        int defid = defaultId + 7008;

        // A separate builder, so nothing set on the foreground notification carries over to this
        // message.
        j_2 builder = new j_2(VMApp.instance.getApplicationContext(), "com.lannotro.CHANNEL_DEFAULT");
        builder.d(message);

        int debugMode = AppUtils.debugMode;
        int codigoIcon = R.drawable.notif_icon_transp;
        builder.A.icon = codigoIcon;

        builder.g(Notification.FLAG_AUTO_CANCEL,true);

        this.notificationManager.notify(defid, builder.b());
    }

    public void updateProgress(boolean upload) {
        j_2 builder = notificationBuilder;
        int icon = android.R.drawable.stat_sys_upload;
        String title = "Envio em andamento";
        if (! upload) {
            title ="Download em andamento";
            icon = android.R.drawable.stat_sys_download;
        }
        builder.e(title);
        builder.A.icon = icon;

        notificationManager.notify(foregroundId, notificationBuilder.b());
    }



    public void stopForegroundService() {
        notificationManager.cancel(foregroundId);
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
            // The field is cleared before the interrupt. The thread is only interrupted, not
            // joined, so it may still be running when onDestroy returns.
            Thread tmp = worker;
            worker = null;
            tmp.interrupt();
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        j_2 notifBuilder =
                new j_2(this,"com.lannotro.CHANNEL_LOW");

        notifBuilder.e("Atualização em andamento");
        notifBuilder.d("Favor aguarde");
        notifBuilder.A.icon = android.R.drawable.stat_sys_upload;
        notifBuilder.i(0, 100, true);
        notifBuilder.g(Notification.FLAG_ONGOING_EVENT,true);

        notificationBuilder = notifBuilder;

        if (null == intent.getAction()) {
            stopForegroundService();
        }

        startForeground(foregroundId, notificationBuilder.b());

        if ("com.lannotro.services.action.publish".equals(intent.getAction())) {
            // At most one worker per service instance. A publish intent that arrives while the
            // worker field is set is ignored.
            if (worker == null) {
                worker = new Thread( new SyncJobRunnable(this, intent, this));
                worker.setPriority(Thread.MAX_PRIORITY);
                worker.start();
            }
        } else if ("com.lannotro.services.action.stopforeground".equals(intent.getAction())) {
            stopForegroundService();
        }

        return START_STICKY;
    }
}
