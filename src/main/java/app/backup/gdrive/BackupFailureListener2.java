package app.backup.gdrive;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

/**
 * On failure, posts an error notification that opens GDriveConfigurarActivity, then stops the
 * service. The exception itself is not used.
 */
public class BackupFailureListener2 implements f.e.b.b.n.e_2 {
    public final GDriveBackupService service;

    public BackupFailureListener2(GDriveBackupService service) {
        this.service = service;
    }


    @Override
    public void b(Exception exception) {
        Intent it = new Intent(VMApp.instance.getApplicationContext(), GDriveConfigurarActivity.class);
        it.putExtra("", "S");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras.
        PendingIntent pit = PendingIntent.getActivity(service, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        e.i.e.j_2 builder = new e.i.e.j_2(service, "com.lannotro.CHANNEL_DEFAULT");
        builder.g(Notification.FLAG_AUTO_CANCEL, true);
        builder.A.when = System.currentTimeMillis();
        builder.A.icon = R.drawable.notif_icon_backup_drive_error;
        builder.e(VMApp.getResourceString(R.string.erro_ao_processar_o_backup));
        builder.d(VMApp.getResourceString(R.string.toque_aqui_para_configurar));
        builder.f = pit;
        builder.h = e.i.e.j_2.c(VMApp.getResourceString(R.string.info));
        // Id 9001 differs from the 9000 used by DriveBackupTask, so the error gets a notification
        // of its own.
        service.notificationManager.notify(9001, builder.b());
        service.stopSelf();
    }
}
