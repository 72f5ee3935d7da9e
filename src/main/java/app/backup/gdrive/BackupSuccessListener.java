package app.backup.gdrive;

import android.content.Intent;

import app.sales.db.DatabaseHelper;

import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.vendas.global.R;

/**
 * Success callback for the Drive backup upload. It logs the result, updates the notification,
 * broadcasts the outcome and stops the service.
 */
public final class BackupSuccessListener implements f.e.b.b.n.f_2 {
    public BackupSuccessListener(BackupTask owner) {
        this.owner = owner;
    }

    public final BackupTask owner;

    @Override
    public final void a(Object resultObj) {
        GDriveBackupService service = owner.service;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(service);
        // The database is opened before addLog writes the entry.
        databaseHelper.open();
        databaseHelper.addLog("O", service.getString(R.string.backup_criado_com_sucesso_no_google_drive));

        e.i.e.j_2 notificationBuilder = service.notificationBuilder;
        notificationBuilder.A.icon = R.drawable.notif_icon_backup_drive_ok;
        notificationBuilder.e(service.getString(R.string.upload_finalizado));
        notificationBuilder.d(service.getString(R.string.backup_criado_com_sucesso_no_google_drive));
        notificationBuilder.A.when = System.currentTimeMillis();
        notificationBuilder.g(16, false);
        notificationBuilder.i(0, 0, false);
        notificationBuilder.y = 5000L;
        // Id 9001 replaces any notification already posted under that id.
        service.notificationManager.notify(9001, service.notificationBuilder.b());

        // Receivers read ISSUCCESS=1 as success, and API_ERROR is always sent empty on this path.
        Intent intent = new Intent("com.lannotro.vendas.UPDATE_BACKUP");
        intent.putExtra("ISSUCCESS", 1);
        intent.putExtra("MSG", service.getString(R.string.backup_criado_com_sucesso_no_google_drive));
        intent.putExtra("API_ERROR", "");
        e.s.a.a.a(service).c(intent);
        // The service stops only after the result has been reported.
        service.stopSelf();
    }
}
