/*
 * Refreshable callback that, when refreshed, asks Android to grant the restore activity's perms
 * array on behalf of the host activity, using request code 200.
 */
package app.backup.gdrive;

import androidx.core.app.ActivityCompat;

import android.app.Activity;

import com.lannotro.backup.google.GDriveRestoreActivity;

import app.dialogs.Refreshable;

public class ActivityPermissionCallback implements Refreshable {
    public ActivityPermissionCallback(GDriveRestoreActivity activity, Activity hostActivity) {
        this.restoreActivity = activity;
        this.hostActivity = hostActivity;
    }

    public final GDriveRestoreActivity restoreActivity;
    public final Activity hostActivity;

    @Override
    public void refresh() {
        // The grant result goes to the host activity's onRequestPermissionsResult under code 200,
        // not to this object.
        ActivityCompat.requestPermissions(
                hostActivity,
                restoreActivity.perms,
                200
        );
    }
}
