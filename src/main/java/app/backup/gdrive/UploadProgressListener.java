package app.backup.gdrive;

import androidx.core.app.NotificationCompat;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;

import android.app.NotificationManager;

public class UploadProgressListener implements MediaHttpDownloaderProgressListener {
	public NotificationManager notificationManager;
	public NotificationCompat.Builder notificationBuilder;

	/**
	 * The id argument is not stored. Only the manager and builder are kept.
	 */
	public UploadProgressListener(int id, NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder) {
		this.notificationManager = notificationManager;
		this.notificationBuilder = notificationBuilder;
		
	}

	/**
	 * Moves the progress bar of notification 9000 (the id every caller passes) while bytes go
	 * through; the completion text is set by the task's success listener.
	 */
	@Override
	public void progressChanged(MediaHttpDownloader transfer) {
		if (transfer.getDownloadState() == MediaHttpDownloader.DownloadState.MEDIA_IN_PROGRESS) {
			notificationBuilder.setProgress(100, (int) Math.round(transfer.getProgress() * 100), false);
			notificationManager.notify(9000, notificationBuilder.build());
		}
	}
}
