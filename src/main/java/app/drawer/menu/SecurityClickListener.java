/*
 * Decides how the screen-lock options are reached from the drawer, based on the stored lock value.
 * An empty value opens them at once. The marker "FINGER_PRINT" asks for a fingerprint, and any
 * other value is treated as a password that a dialog must match first.
 */
package app.drawer.menu;

import android.view.View;

import app.dialogs.FingerprintDialog;
import app.dialogs.PasswordDialog;
import app.listener.PasswordListener;
import app.sales.db.AppConfig;
import app.util.AppUtils2;

public class SecurityClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;
	
	public SecurityClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick( View v )
	{
		// No lock configured: open the options directly
		if( AppConfig.lockPassword().equals( "" ) ) DrawerMenu.showScreenLockOptions( owner );
		else
		{
			// The fingerprint marker is compared before any password handling, so a password equal
			// to this text would never reach the password dialog.
			if( AppConfig.lockPassword().equals( "FINGER_PRINT" ) )
			{
				// Without sensor hardware or an enrolled fingerprint, the options open with no
				// check at all rather than blocking the user.
				if(!AppUtils2.hasFingerprintHardware()) DrawerMenu.showScreenLockOptions( owner );
				else if(!AppUtils2.hasEnrolledFingerprint()) DrawerMenu.showScreenLockOptions( owner );
				else
				{
					FingerprintDialog fingerprintDialog = new FingerprintDialog( owner.activity, false, new FingerprintDialog.FingerprintCallback() {
						
						@Override
						public void onSuccess()
						{
							DrawerMenu.showScreenLockOptions( owner );
						}
					} );
					// Only a successful scan opens the options; the dialog is created with false
					// as its second argument.
					fingerprintDialog.dialog.show();
				}
			}
			else
			{
				// The stored value itself is handed to the dialog as the expected password.
				PasswordDialog passwordDialog = new PasswordDialog( owner.activity, AppConfig.lockPassword(), new PasswordListener() {
					// The options open only after the right password.
					public void onPasswordAccepted()
					{
						DrawerMenu.showScreenLockOptions( owner );
					}
				} );
				passwordDialog.dialog.show();
			}
		}
	}
}
