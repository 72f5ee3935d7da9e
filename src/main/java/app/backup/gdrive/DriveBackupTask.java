/*
 * Runs the shared local backup for the Drive backup service, then uploads the resulting file to
 * Drive. Before the work starts, it sets the service's shared notification to a processing state
 * under id 9000. On success it creates an empty file in appDataFolder and chains the upload onto
 * it on the holder's executor, with progress drawn on that same notification. Success and failure
 * listeners run on the main thread, and a false result shows the service's backup error instead.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import androidx.core.app.NotificationCompat;
import android.app.NotificationManager;
import android.content.Context;

import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.util.AppUtils;

import java.io.File;

/**
 * Processa o backup em uma thread separada.
 */

public class DriveBackupTask extends app.backup.BackupTask {
    
    public final GDriveBackupService service;

    public DriveBackupTask(GDriveBackupService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        NotificationCompat.Builder builder = service.notificationBuilder;
        builder.setContentTitle(VMApp.getResourceString(R.string.processando_o_backup));
        builder.setSmallIcon(R.drawable.gdrive_drive_working);
        builder.setContentText(VMApp.getResourceString(R.string.aguarde));
        // Id 9000 is also the one the progress listener updates, so a single notification moves
        // from waiting to progress.
        service.notificationManager.notify(9000, service.notificationBuilder.build());

    }
    @Override
    public void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        // result is unboxed here, so the base task must hand over a non-null Boolean.
        if (result) {
            // Iniciar nova Task no serviço de drive

            NotificationManager notificationManager = service.notificationManager;
            NotificationCompat.Builder notificationBuilder = service.notificationBuilder;

            DownloadProgressListener progressListener = new DownloadProgressListener(9000, notificationManager, notificationBuilder);
	        // backupHelper is assigned by SignInSuccessListener just before it starts this task.
	        DriveClientHolder helper = service.backupHelper;

            // Passo 1 - Cria um novo arquivo vazio em appDataFolder
            // Passo 2 - Upload do arquivo para o Google Drive
            File localFile = this.backupFile;

            // The same name is given to the created file and to the upload step, so the upload's
            // metadata keeps the name.
            String backupName = AppUtils.getBackupName();
            CreateAppDataFileCall createTask = new CreateAppDataFileCall(helper, backupName);
            // Tasks.call runs the create step off the main thread, and continueWithTask hands its
            // result to FileUploadContinuation on the same executor, so the upload starts only
            // after creation.
            Task<Void> task = Tasks.call(helper.executor, createTask)
		            .continueWithTask(helper.executor, new FileUploadContinuation(helper, localFile, backupName, progressListener));
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new BackupSuccessListener(this));
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new BackupFailureListener(this));

        } else {
           GDriveBackupService.showBackupError(service, VMApp.getResourceString(R.string.erro_ao_processar_o_backup));
        }
    }
}
