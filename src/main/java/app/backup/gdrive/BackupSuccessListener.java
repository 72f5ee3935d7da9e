/*
 * Finishes a successful Drive backup. It logs the outcome to the local database, rewrites the
 * service's shared notification builder into a completed state, sends a local broadcast and stops
 * the service. The notification is posted under id 9001, replacing whatever that id showed before.
 */
package app.backup.gdrive;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.tasks.OnSuccessListener;

import android.content.Intent;

import app.sales.db.DatabaseHelper;

import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.vendas.global.R;

public final class BackupSuccessListener implements OnSuccessListener<Object> {
    public BackupSuccessListener(DriveBackupTask owner) {
        this.owner = owner;
    }

    public final DriveBackupTask owner;

    @Override
    public final void onSuccess(Object resultObj) {
        GDriveBackupService service = owner.service;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(service);
        databaseHelper.getWritableDatabase();
        databaseHelper.insertBackupLog("O", service.getString(R.string.backup_criado_com_sucesso_no_google_drive));

        NotificationCompat.Builder notificationBuilder = service.notificationBuilder;
        notificationBuilder.setSmallIcon(R.drawable.notif_icon_backup_drive_ok);
        notificationBuilder.setContentTitle(service.getString(R.string.upload_finalizado));
        notificationBuilder.setContentText(service.getString(R.string.backup_criado_com_sucesso_no_google_drive));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(false);
        // setProgress(0, 0, false) removes the progress bar. setTimeoutAfter then dismisses the
        // notice after 5000 ms on platforms that support timeouts.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setTimeoutAfter(5000L);
        service.notificationManager.notify(9001, service.notificationBuilder.build());

        // Receivers of the UPDATE_BACKUP action read ISSUCCESS=1, MSG and an empty API_ERROR.
        // LocalBroadcastManager only delivers within this process.
        Intent intent = new Intent("com.lannotro.vendas.UPDATE_BACKUP");
        intent.putExtra("ISSUCCESS", 1);
        intent.putExtra("MSG", service.getString(R.string.backup_criado_com_sucesso_no_google_drive));
        intent.putExtra("API_ERROR", "");
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        // stopSelf comes last, so the log, notification and broadcast are all issued while the
        // service is still running.
        service.stopSelf();
    }
}
