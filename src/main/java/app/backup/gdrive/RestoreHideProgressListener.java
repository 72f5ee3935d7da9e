/*
 * Failure listener that only hides the restore activity's progress2 indicator, showing no message,
 * unlike RestoreFailureListener.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnFailureListener;

import android.view.View;

import com.lannotro.backup.google.GDriveRestoreActivity;

public final class RestoreHideProgressListener implements OnFailureListener {
    public RestoreHideProgressListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void onFailure(Exception e) {
        activity.progress2.setVisibility(View.INVISIBLE);
    }
}
