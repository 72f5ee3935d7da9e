package app.backup.gdrive;

import android.app.NotificationManager;

public class DownloadProgressListener implements f.e.c.a.a.d.d_2 {
	public NotificationManager notificationManager;
	public e.i.e.j_2 notificationBuilder;
	
	/**
	 * The id argument is ignored. The fields hold the caller's shared manager and builder.
	 */
	public DownloadProgressListener(int id, NotificationManager notificationManager, e.i.e.j_2 notificationBuilder) {
		this.notificationManager = notificationManager;
		this.notificationBuilder = notificationBuilder;
		
	}
	
}
