package app.backup.gdrive;

import android.app.Notification;
import android.app.NotificationManager;

import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.vendas.global.R;

import java.io.File;

/**
 * Success handler for a backup download. It ends loading, updates notification 9000 and hands the
 * file on to restore.
 */
public final class DownloadCompleteListener implements f.e.b.b.n.f_2 {
    public DownloadCompleteListener(
            GDriveRestoreActivity activity, e.i.e.j_2 notificationBuilder,
            NotificationManager notificationManager, File outputFile
    ) {
        this.activity = activity;
        this.notificationBuilder = notificationBuilder;
        this.notificationManager = notificationManager;
        this.file = outputFile;
    }

    public final GDriveRestoreActivity activity;
    public final e.i.e.j_2 notificationBuilder;
    public final NotificationManager notificationManager;
    public final File file;

    @Override
    public final void a(Object unused) {
        activity.setLoading(false);

        notificationBuilder.e(activity.getString(R.string.download_finalizado));
        notificationBuilder.A.when = System.currentTimeMillis();
        notificationBuilder.g(16, false);
        notificationBuilder.i(0, 0, false);
        notificationBuilder.y = 1000L;
        Notification notification = notificationBuilder.b();
        // The same id 9000 as at download start, so the earlier notification is replaced.
        notificationManager.notify(9000, notification);

        // Restore starts only after the notification shows the download finished.
        activity.validateAndRestore(file, true);
    }
}
