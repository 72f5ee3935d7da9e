/*
 * Takes the FileList from a listing task and queues one DeleteFileCall per entry past index 29 on
 * the Drive holder's executor, then reloads the list and shows a success toast. Which backups
 * survive depends entirely on the order in which the listing returned them.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.FileList;

import com.google.android.gms.tasks.OnSuccessListener;

import android.widget.Toast;

import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.concurrent.Executor;

/**
 * Deletes the remote backup files beyond the first 30 of the list.
 *
 * (indices from 0 to 29 are kept)
 */
public final class OldBackupCleanupListener implements OnSuccessListener<Object> {
    public OldBackupCleanupListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void onSuccess(Object objResult) {
        FileList fileList = (FileList) objResult;

        // The loop walks from the end down to index 30. For example, 33 files delete indices 32,
        // 31 and 30, while 30 or fewer files delete nothing.
        for (int i = fileList.getFiles().size() - 1; i > 29 ; i--) {
            DriveClientHolder driveHolder = activity.driveMngr;
            String fileIdToDelete = ((com.google.api.services.drive.model.File) fileList.getFiles().get(i)).getId();
            Task<Boolean> deleteTask = Tasks.call(driveHolder.executor, new DeleteFileCall(driveHolder, fileIdToDelete));

            Task<Boolean> task = deleteTask;
            Executor executor = TaskExecutors.MAIN_THREAD;
            // Each delete's result and error are discarded, so no delete outcome is reported to
            // the user.
            task.addOnSuccessListener(executor, SilentSuccessListener.INSTANCE);
            task.addOnFailureListener(executor, SilentFailureListener.INSTANCE);
        }

        // The reload and the toast run as soon as the deletes are queued; they do not wait for the
        // delete tasks to finish.
        activity.loadBackupList();
        Toast.makeText(
                activity,
                VMApp.getResourceString(R.string.processo_finalizado_com_sucesso),
                Toast.LENGTH_LONG
        ).show();
    }
}
