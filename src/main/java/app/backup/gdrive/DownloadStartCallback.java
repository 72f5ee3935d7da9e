/*
 * Starts downloading one Drive backup, chosen by file id, when the callback fires. It checks that
 * the activity holds a Drive client, prepares an empty temp file, posts a notification and runs a
 * DownloadFileCall on the client's single-thread executor. The result is delivered on the main
 * thread, to DownloadCompleteListener on success and to RestoreDownloadFailureListener on failure.
 * All three steps share notification id 9000 and the same builder.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import androidx.core.app.NotificationCompat;
import android.app.NotificationManager;
import android.content.Context;

import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.vendas.global.R;

import app.listener.BooleanCallback;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.util.concurrent.Executor;

public class DownloadStartCallback implements BooleanCallback {
    public final GDriveRestoreActivity restoreActivity;
    public final String fileId;

    public DownloadStartCallback(GDriveRestoreActivity activity, String fileId) {
        this.restoreActivity = activity;
        this.fileId = fileId;
    }

    @Override
    public void onResult(Boolean arg) {
        // A null driveMngr means there is no Drive client, so only a toast is shown and no file or
        // notification is created. The Boolean argument is never read.
        if (restoreActivity.driveMngr == null) {
            restoreActivity.showToast(restoreActivity.getString(R.string.message_google_sign_in_failed));
        } else {
            restoreActivity.setLoading(true);

            // The name is the clock's milliseconds modulo 1000 followed by DOT_MOB2; for example,
            // a time ending in 123 ms gives 123 plus the extension. The parent dir is then created
            // and any old file at that path deleted, so the download starts from an empty target.
            File outputFile = new File(
                    AppUtils.getTempDir(),
                    String.valueOf(System.currentTimeMillis() % 1000) + FileConstants.DOT_MOB2
            );

            //noinspection ResultOfMethodCallIgnored
            outputFile.getParentFile().mkdirs();
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();

            NotificationManager notificationManager =
                    (NotificationManager) restoreActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8 and later, the notification only appears if a channel with this id has
            // been registered.
            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(restoreActivity, "com.lannotro.CHANNEL_DEFAULT");
            notifyBuilder.setContentTitle(restoreActivity.getString(R.string.downloading_backup));
            notifyBuilder.setSmallIcon(R.drawable.notif_icon_transp);
            notificationManager.notify(9000, notifyBuilder.build());
            // The progress listener receives the same id, manager and builder, so its updates
            // rewrite this notification rather than adding another.
            UploadProgressListener downloadProgressListener = new UploadProgressListener(9000, notificationManager, notifyBuilder);

            DriveClientHolder driveHolder = restoreActivity.driveMngr;
            // Tasks.call runs the download on the holder's single-thread executor, so it waits
            // behind any other Drive call already queued there.
            Task<Void> downloadTask = Tasks.call(driveHolder.executor, new DownloadFileCall(
                    driveHolder, fileId, downloadProgressListener, outputFile
            ));

            DownloadCompleteListener completeListener = new DownloadCompleteListener(restoreActivity, notifyBuilder, notificationManager, outputFile);
            // Both listeners run on the main thread because they touch the activity's views and
            // show toasts.
            Executor executor = TaskExecutors.MAIN_THREAD;
            downloadTask.addOnSuccessListener(executor, completeListener);
            downloadTask.addOnFailureListener(executor, new RestoreDownloadFailureListener(restoreActivity));
        }
    }
}
