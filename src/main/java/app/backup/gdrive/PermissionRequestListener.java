/*
 * Refreshable callback that asks the host activity for the restore screen's required permissions
 * when it is invoked.
 */
package app.backup.gdrive;

import androidx.core.app.ActivityCompat;

import android.app.Activity;

import com.lannotro.backup.google.RestoreFileActivity;

import app.dialogs.Refreshable;

public class PermissionRequestListener implements Refreshable {
	public final RestoreFileActivity activity;
	public final Activity hostActivity;
	
	public PermissionRequestListener(RestoreFileActivity activity, Activity hostActivity) {
		this.activity = activity;
		this.hostActivity = hostActivity;
	}
	
	@Override
	public void refresh() {
		// Request code 200 is the value the activity's permission-result handler receives back.
		ActivityCompat.requestPermissions(hostActivity, activity.requiredPermissions,200);
	}
}
