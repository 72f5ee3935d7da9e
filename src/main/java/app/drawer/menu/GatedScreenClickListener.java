/*
 * On click, checks the permission name at two levels and shows the blocked-access alert for the
 * first check that fails, or else starts the screen built by screenIntent(). Subclasses only
 * supply the permission, the screen and, when needed, extras.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import app.sales.db.Permissions;

import com.lannotro.vendas.global.R;

/**
 * Drawer entry that opens a screen once its permission passes: the local profile check first
 * (acesso_bloqueado), then the web panel check (acesso_bloqueado_site).
 */
public class GatedScreenClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;
	public final String permission;
	public final Class<?> screen;

	public GatedScreenClickListener( DrawerMenu owner, String permission, Class<?> screen )
	{
		this.owner = owner;
		this.permission = permission;
		this.screen = screen;
	}

	@Override
	public void onClick( View v )
	{
		// The local check runs first; failing it returns before the web panel check.
		if( CommonUtils.isNotRecognized( permission ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado ) );
			return;
		}

		if( Permissions.isNotAllowed( permission ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado_site ) );
			return;
		}

		// Reached only when both checks pass.
		owner.activity.startActivity( screenIntent() );
	}

	/** The intent that opens the screen; entries that pass extras add them here. */
	protected Intent screenIntent()
	{
		// A new intent is built on each click, so overrides can add extras to a fresh intent.
		return new Intent( owner.getAppContext(), screen );
	}
}
