package app.backup.gdrive;

import android.app.NotificationManager;

public class UploadProgressListener implements f.e.c.a.a.d.b {
	public NotificationManager notificationManager;
	public e.i.e.j_2 notificationBuilder;

	/**
	 * The id argument is not stored. Only the manager and builder are kept.
	 */
	public UploadProgressListener(int id, NotificationManager notificationManager, e.i.e.j_2 notificationBuilder) {
		this.notificationManager = notificationManager;
		this.notificationBuilder = notificationBuilder;
		
	}
}
