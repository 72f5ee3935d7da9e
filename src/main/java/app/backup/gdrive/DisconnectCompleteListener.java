/*
 * Completion listener that runs on success and on failure alike, bringing the configuration
 * activity back to its disconnected look.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.view.View;

import com.lannotro.backup.google.GDriveConfigurarActivity;

import app.sales.db.RegistryStore;

/**
 * Resets the Drive connection views and the stored app folder once the task completes
 */
public class DisconnectCompleteListener implements OnCompleteListener<Void> {

	public final GDriveConfigurarActivity activity;

	public DisconnectCompleteListener(GDriveConfigurarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Task<Void> task) {
		task.isSuccessful();

		activity.updateButtonText();
		activity.resetViews();
		activity.checkImage.setVisibility(View.INVISIBLE);
		// freeSpaceLayout, which StorageQuotaListener reveals when space is low, is hidden again.
		activity.freeSpaceLayout.setVisibility(View.GONE);
		activity.backupButton.setEnabled(true);
		// Both stored folder keys are blanked, so no folder id or web link from the previous
		// connection stays saved.
		RegistryStore.writeString(RegistryStore.RegistryKey.GDRIVE_APP_FOLDER_ID, "");
		RegistryStore.writeString(RegistryStore.RegistryKey.GDRIVE_APP_FOLDER_WEBLINK, "");
	}

}
