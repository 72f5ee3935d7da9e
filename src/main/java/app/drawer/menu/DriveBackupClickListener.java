/*
 * Opens the Drive backup settings screen on click, using the drawer's application context for the
 * intent and its activity to start it.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.backup.google.GDriveConfigurarActivity;

/**
 * Drawer entry for the Google Drive backup settings; the screen itself checks PERM_BACKUP.
 */
public class DriveBackupClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;

	public DriveBackupClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View v )
	{
		// The target screen runs its own checks, so it is started directly.
		Intent intent = new Intent( owner.getAppContext(), GDriveConfigurarActivity.class );
		// Started from the activity, not the application context, so no new-task flag is needed.
		owner.activity.startActivity( intent );
	}
}
