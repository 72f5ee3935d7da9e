/*
 * Refreshable handed to the permission rationale in UriRestoreCallback: refreshing it requests the
 * restore activity's perms array for the host activity with request code 200.
 */
package app.backup.gdrive;

import androidx.core.app.ActivityCompat;

import android.app.Activity;

import com.lannotro.backup.google.GDriveRestoreActivity;

import app.dialogs.Refreshable;

public class PermissionRequestCallback implements Refreshable {
    public PermissionRequestCallback(GDriveRestoreActivity activity, Activity hostActivity) {
        this.restoreActivity = activity;
        this.hostActivity = hostActivity;
    }

    public final GDriveRestoreActivity restoreActivity;
    public final Activity hostActivity;

    @Override
    public void refresh() {
        // The grant result is delivered to the host activity's onRequestPermissionsResult, not to
        // this callback.
        ActivityCompat.requestPermissions(
                hostActivity,
                restoreActivity.perms,
                200
        );
    }
}
