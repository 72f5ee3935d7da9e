/*
 * Completion listener for the restore screen. Whether the task succeeded or not, it refreshes the
 * sign-in views, ends loading and blanks the stored folder id and web link, so neither survives
 * the sign-out.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.lannotro.backup.google.GDriveRestoreActivity;

import app.sales.db.RegistryStore;

/**
 * Resets the sign-in views and the stored app folder once the task completes
 */
public class SignOutCompleteListener implements OnCompleteListener<Void> {
    public final GDriveRestoreActivity activity;

    public SignOutCompleteListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        task.isSuccessful();

        activity.updateSignInViews();
        activity.setLoading(false);
        RegistryStore.writeString(RegistryStore.RegistryKey.GDRIVE_APP_FOLDER_ID, "");
        RegistryStore.writeString(RegistryStore.RegistryKey.GDRIVE_APP_FOLDER_WEBLINK, "");
    }
}
