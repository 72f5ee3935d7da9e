/*
 * Opens the Drive restore screen on every click; no permission is checked here, so gating relies
 * on that screen.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.backup.google.GDriveRestoreActivity;

/**
 * Drawer entry for restoring a Google Drive backup; the screen itself checks PERM_BACKUP.
 */
public class DriveRestoreClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;

	public DriveRestoreClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View v )
	{
		// The target screen runs its own checks, so it is started directly.
		Intent intent = new Intent( owner.getAppContext(), GDriveRestoreActivity.class );
		// The activity starts it, so the screen joins the drawer's task and Back returns there.
		owner.activity.startActivity( intent );
	}
}
