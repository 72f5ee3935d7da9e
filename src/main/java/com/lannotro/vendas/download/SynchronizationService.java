/*
 * Runs SyncManager.sendOrders off the main thread each time the service is started, then reports
 * the outcome. The worker shows the problemas_na_conexao_de_internet message when SyncManager's
 * status is 5. When the status is -1 and lastResultCount is above zero, it posts a notification
 * instead. The service stops itself once the worker ends. onLowMemory clears SyncManager's running
 * flag while holding its lock.
 */
package com.lannotro.vendas.download;

import android.app.Notification;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.SyncManager;

import androidx.core.app.NotificationCompat;

public class SynchronizationService extends Service {

    public static final int INITIAL_VALUE = 0;

    /**
     * Always posts notification id 1 on channel com.lannotro.CHANNEL_DEFAULT, so a later call
     * replaces the earlier notification.
     */
    public final void showSyncNotification() {
        Context context = VMApp.instance.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.lannotro.CHANNEL_DEFAULT");

        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);

        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setSmallIcon(R.drawable.notif_icon_transp);

        builder.setContentTitle(getString(R.string.vendas_mobile_sync));
        String message = "Sincronização finalizada";
        builder.setContentText(message);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SyncManager syncManager = SyncManager.INSTANCE;
        synchronized (syncManager.lock) {
            syncManager.running = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so the sync moves to a new thread and the method
        // returns at once.
        new Thread(new Runnable() {
            public void run() {
                try {
                    SyncManager.INSTANCE.sendOrders(null);

                    if (SyncManager.INSTANCE.status == 5) {
                        // Dialogs are shown on the main thread; a service has no window for them, so a toast stands in then.
                        new Handler(Looper.getMainLooper()).post(() -> { try {
                        new AlertDialog.Builder(SynchronizationService.this)
                            .setMessage(getString(R.string.problemas_na_conexao_de_internet))
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                        } catch (WindowManager.BadTokenException e) {
                            Toast.makeText(SynchronizationService.this, R.string.problemas_na_conexao_de_internet, Toast.LENGTH_LONG).show();
                        } });
                    }

                    if (SyncManager.INSTANCE.status == -1) {
                        // The count is logged on every -1 status, but the notification is posted
                        // only when the count is above zero.
                        Log.i("SynchronizationService", "Total enviados "+SyncManager.INSTANCE.lastResultCount);
                        if (SyncManager.INSTANCE.lastResultCount>0) {
                            showSyncNotification();
                        }
                    }
                } finally {
                    // In finally so the service stops even when sendOrders throws.
                    stopSelf();
                }
            }
        }, "Asynchronous service pool").start();

        // If the process is killed before stopSelf, the system restarts the service and redelivers
        // the last intent, which runs the sync again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
