/*
 * Runs when the backup download started by DownloadStartCallback succeeds. It ends the activity's
 * loading state, turns the download notification into a finished one and hands the downloaded file
 * to validateAndRestore. It shares the builder, the manager and id 9000 with the start and
 * progress steps, so the same notification is updated in place.
 */
package app.backup.gdrive;

import androidx.core.app.NotificationCompat;
import com.google.android.gms.tasks.OnSuccessListener;

import android.app.Notification;
import android.app.NotificationManager;

import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.vendas.global.R;

import java.io.File;

public final class DownloadCompleteListener implements OnSuccessListener<Object> {
    public DownloadCompleteListener(
            GDriveRestoreActivity activity, NotificationCompat.Builder notificationBuilder,
            NotificationManager notificationManager, File outputFile
    ) {
        this.activity = activity;
        this.notificationBuilder = notificationBuilder;
        this.notificationManager = notificationManager;
        this.file = outputFile;
    }

    public final GDriveRestoreActivity activity;
    public final NotificationCompat.Builder notificationBuilder;
    public final NotificationManager notificationManager;
    public final File file;

    @Override
    public final void onSuccess(Object unused) {
        activity.setLoading(false);

        notificationBuilder.setContentTitle(activity.getString(R.string.download_finalizado));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(false);
        // Clearing the progress with (0, 0, false) removes the bar the progress listener drew. The
        // finished notice then disappears after 1000 ms.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setTimeoutAfter(1000L);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(9000, notification);

        // Called last, so the notification is already final when validation begins. The file is
        // the same temp file the download wrote into.
        activity.validateAndRestore(file, true);
    }
}
