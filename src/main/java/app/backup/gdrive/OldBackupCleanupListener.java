package app.backup.gdrive;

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
public final class OldBackupCleanupListener implements f.e.b.b.n.f_2 {
    public OldBackupCleanupListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void a(Object objResult) {
        f.e.c.b.a.c.c fileList = (f.e.c.b.a.c.c) objResult;

        // Walks from the end down to index 30, e.g. 35 files delete indices 34 to 30 and keep 30.
        // With 30 or fewer files nothing is deleted.
        for (int i = fileList.h().size() - 1; i > 29 ; i--) {
            DriveClientHolder driveHolder = activity.driveManager;
            String fileIdToDelete = ((f.e.c.b.a.c.b) fileList.h().get(i)).h();
            // Each delete is queued on the single-thread executor, and its outcome is ignored.
            f.e.b.b.n.i_2 deleteTask = f.e.b.b.j.b.n(driveHolder.executor, new DeleteFileCall(driveHolder, fileIdToDelete));

            f.e.b.b.n.f0 task = (f.e.b.b.n.f0) deleteTask;
            Executor executor = f.e.b.b.n.k_2.a;
            task.g(executor, SilentSuccessListener.INSTANCE);
            task.e(executor, SilentFailureListener.INSTANCE);
        }

        // The reload and toast run right away, before the queued deletes have finished.
        activity.loadBackupList();
        Toast.makeText(
                activity,
                VMApp.getAppString(R.string.processo_finalizado_com_sucesso),
                Toast.LENGTH_LONG
        ).show();
    }
}
