/*
 * Runs a restore of a local backup file as a started foreground service. onStartCommand creates
 * the notification manager and an ongoing, indeterminate notification with id 7007. It stops at
 * once for a null intent or a wrong action; otherwise it goes foreground and starts one worker
 * thread running RestoreServiceTask with the intent and this service. stopRestore removes the
 * ongoing notification and stops the service. showNotification posts a separate result
 * notification with id 7008, so both depend on onStartCommand having set notificationManager
 * first. onDestroy interrupts the worker.
 */
package com.lannotro.backup.google;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.backup.gdrive.RestoreServiceTask;

import java.io.File;

public class GDriveRestoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final int FLAG_NONE = 0;
    public final static String ACTION_RESTORE = "com.lannotro.services.action.restaurar";
    public final static String EXTRA_FILE = "FILE_PATH";
    public boolean isRunning = true;
    /**
     * Non-null once a restore thread has started; it blocks a second thread until onDestroy clears
     * it.
     */
    public Thread workerThread;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Result codes sent under EXTRA_RESULT, which the restore screen's receiver reads, treating a
     * missing extra as RESULT_OK.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_DOWNGRADE_FAILED = 1;
    public static final int RESULT_FILE_FAILED = 2;
    public static final String EXTRA_RESULT = "RET_CODE";
    public NotificationManager notificationManager;
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cleared before the interrupt, so the field never points to a thread that has been told
        // to stop.
        if (this.workerThread != null) {
            Thread th = this.workerThread;
            this.workerThread = null;
            th.interrupt();
        }
    }
    
    /**
     * Deletes the direct children of a directory and then f itself, ignoring the boolean each
     * File.delete returns.
     */
    public final void deleteRecursively(File f){
        if(!f.exists()) return;

        if(f.isDirectory()) for(File child: f.listFiles()) {
            child.delete();
        }
        f.delete();
    }

    /**
     * Uses the application context from VMApp.instance and the channel CHANNEL_DEFAULT, while the
     * ongoing notification uses CHANNEL_LOW.
     */
    public void showNotification(boolean success, String message) {
        Application app = VMApp.instance;
        Context ctx = app.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "com.lannotro.CHANNEL_DEFAULT");

        builder.setContentTitle(message);
        int icon = success ? R.drawable.notif_icon_backup_drive_ok : R.drawable.notif_icon_backup_drive_error;
        builder.setSmallIcon(icon);

        notificationManager.notify(7008, builder.build());
    }

    public void stopRestore()
    {
        // Cancels the same id that startForeground uses, then leaves the foreground state and
        // stops.
        notificationManager.cancel(7007);

        stopForeground(true);
        stopSelf();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        CharSequence title = getString(R.string.restauracao_em_andamento);
        CharSequence message = getString(R.string.favor_aguarde);
        this.notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.lannotro.CHANNEL_LOW");
        builder.setContentTitle(title);
        builder.setContentText(message);
        int icon = R.drawable.gdrive_drive_working;
        builder.setSmallIcon(icon);
        builder.setProgress(0,100,true);
        builder.setOngoing(true);
        this.notificationBuilder = builder;
        
        // A START_STICKY restart can deliver a null intent, so a restarted service stops instead
        // of resuming a restore.
        if(intent == null) {
            this.stopRestore();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if(!GDriveRestoreService.ACTION_RESTORE.equals(action)) {
            this.stopRestore();
            return START_NOT_STICKY;
        }

        final NotificationCompat.Builder notification = this.notificationBuilder;
        // Goes foreground before the worker starts, so the restore runs under the ongoing
        // notification.
        this.startForeground(7007,notification.build());
        
        // run the restore on a worker thread
        if(this.workerThread == null) {
            RestoreServiceTask task = new RestoreServiceTask(this, intent, this);
            this.workerThread = new Thread(task);
            this.workerThread.setPriority(Thread.MAX_PRIORITY);
            this.workerThread.start();
        }
        
        return START_STICKY;
    }
}
