/*
 * Reacts to a failed Google Play services task for the Drive backup service. It posts an error
 * notification that opens the configuration screen when tapped, then stops the service. It uses
 * the service's shared notification manager, so that field must be set before any failure is
 * delivered.
 */
package app.backup.gdrive;

import androidx.core.app.NotificationCompat;
import com.google.android.gms.tasks.OnFailureListener;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class BackupFailureListener2 implements OnFailureListener {
    public final GDriveBackupService service;

    public BackupFailureListener2(GDriveBackupService service) {
        this.service = service;
    }


    @Override
    public void onFailure(Exception exception) {
        Intent it = new Intent(VMApp.instance.getApplicationContext(), GDriveConfigurarActivity.class);
        it.putExtra("", "S");
        // FLAG_UPDATE_CURRENT reuses a pending intent with request code 0 for the same target and
        // replaces its extras.
        PendingIntent pit = PendingIntent.getActivity(service, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "com.lannotro.CHANNEL_DEFAULT");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.notif_icon_backup_drive_error);
        builder.setContentTitle(VMApp.getResourceString(R.string.erro_ao_processar_o_backup));
        builder.setContentText(VMApp.getResourceString(R.string.toque_aqui_para_configurar));
        builder.setContentIntent(pit);
        builder.setContentInfo(VMApp.getResourceString(R.string.info));
        // Id 9001 is separate from the 9000 progress notification, so the error stays visible on
        // its own. stopSelf then ends the service once the user has been told.
        service.notificationManager.notify(9001, builder.build());
        service.stopSelf();
    }
}
