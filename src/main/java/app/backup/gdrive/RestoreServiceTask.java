/*
 * Background body of a restore. It reads the zip path from the FILE_PATH extra, calls
 * deleteRecursively on the arq dir, extracts the backup into the app's files dir and reads the
 * extracted database's version. If that version is not above 1720, it copies the extracted file
 * over the live CatalogoQuard database. The outcome goes out as an UPDATE_BACKUP local broadcast
 * with RET_CODE 0 (restored), 1 (version too high) or 2 (any exception), together with a
 * notification. workerThread is cleared in finally before stopRestore runs.
 */
package app.backup.gdrive;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.backup.google.GDriveRestoreService;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.ZipExtractor;
import app.util.AppUtils;

import java.io.File;

public class RestoreServiceTask implements Runnable {
    public final GDriveRestoreService service;
    public final Intent intent;
    public final Context context;

    public RestoreServiceTask(GDriveRestoreService service, Intent intent, Context context) {
        this.service = service;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        // FILE_PATH is required: if it is missing, new File(null) throws before the try block
        // starts.
        String zipLocation = intent.getStringExtra("FILE_PATH");
        File backupFile = new File(zipLocation);
        GDriveRestoreService serviceRestore = service;

        Intent broadCastIntent = new Intent("com.lannotro.vendas.UPDATE_BACKUP");
        try {
            serviceRestore.notificationBuilder.setSmallIcon(R.drawable.gdrive_drive_working);
            // Notification 7007 is switched to the working icon before the slow extraction and
            // copy steps.
            serviceRestore.notificationManager.notify(7007, serviceRestore.notificationBuilder.build());

            serviceRestore.deleteRecursively(AppUtils.getArqDir());

            int versaoBancoAtual = 0;
            File source = context.getFilesDir();

            // When isRunning is true, the whole archive is extracted. Otherwise only the
            // arq/CatalogoQuard entry is, which is all the version check and copy below need.
            if (serviceRestore.isRunning) {
                new ZipExtractor().extractAll(backupFile.getAbsolutePath(), source.getAbsolutePath(), "<BACKUP_PASSWORD>");
            } else {
                new ZipExtractor().extractFile(backupFile.getAbsolutePath(), "arq/CatalogoQuard", source.getAbsolutePath(), "<BACKUP_PASSWORD>");
            }

            File restoredFile = new File(AppUtils.getArqDir() + File.separator + "CatalogoQuard");
            SQLiteDatabase db = null;
            try {
                // Opened read-only just for its version. If this fails the restore ends with
                // RET_CODE 2 and the live database is left as it is.
                db = SQLiteDatabase.openDatabase(restoredFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                // getVersion returns SQLite's user_version, the value compared with 1720 below.
                versaoBancoAtual = db.getVersion();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            // the backup comes from a newer database version than this app supports
            if (1720 < versaoBancoAtual) {
                // For example, a backup at version 1721 stops here with RET_CODE 1 and the live
                // database unchanged, while version 1720 itself is restored.
                serviceRestore.showNotification(false, serviceRestore.getString(R.string.atualize_o_vendas_mobile));
                broadCastIntent.putExtra("RET_CODE", 1);
                LocalBroadcastManager.getInstance(serviceRestore).sendBroadcast(broadCastIntent);
            } else {
                // getDatabasePath gives the live database file, so the copy replaces current data
                // with the backup.
                File destinationsqDB = VMApp.applicationContext.getDatabasePath("CatalogoQuard");

                AppUtils.copyFile(restoredFile, destinationsqDB);
                // The extracted copy is removed once copied; a failed delete does not change the
                // result.
                if (!restoredFile.delete()) {
                    System.out.println();
                }

                serviceRestore.showNotification(true, serviceRestore.getString(R.string.backup_restaurado_com_sucesso));
                broadCastIntent.putExtra("RET_CODE", 0);
                LocalBroadcastManager.getInstance(serviceRestore).sendBroadcast(broadCastIntent);
            }
        } catch (Exception e2) {
            // Any exception from extraction, the version read or the copy ends here. The broadcast
            // is sent before the error notification is shown.
            broadCastIntent.putExtra("RET_CODE", 2);
            LocalBroadcastManager.getInstance(serviceRestore).sendBroadcast(broadCastIntent);
            e2.getMessage();
            serviceRestore.showNotification(false, serviceRestore.getString(R.string.erro_ao_restaurar_o_backup));
        } finally {
            // Cleared in finally, so the service sees no worker thread after success or failure
            // alike.
            serviceRestore.workerThread = null;
        }
        // Runs only after the broadcast and the notification have been issued.
        serviceRestore.stopRestore();
    }
}
