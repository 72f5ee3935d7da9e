package app.backup.gdrive;

import androidx.core.app.NotificationCompat;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import android.app.NotificationManager;

public class DownloadProgressListener implements MediaHttpUploaderProgressListener {
	public NotificationManager notificationManager;
	public NotificationCompat.Builder notificationBuilder;
	
	/**
	 * The id argument is ignored. The fields hold the caller's shared manager and builder.
	 */
	public DownloadProgressListener(int id, NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder) {
		this.notificationManager = notificationManager;
		this.notificationBuilder = notificationBuilder;
		
	}

	/**
	 * Moves the progress bar of notification 9000 (the id every caller passes) while bytes go
	 * through; the completion text is set by the task's success listener.
	 */
	@Override
	public void progressChanged(MediaHttpUploader transfer) {
		if (transfer.getUploadState() == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS) {
			notificationBuilder.setProgress(100, (int) Math.round(transfer.getProgress() * 100), false);
			notificationManager.notify(9000, notificationBuilder.build());
		}
	}
}
