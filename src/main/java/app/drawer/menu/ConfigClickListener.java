/*
 * Opens ConfigActivity from the drawer, but first runs the same key through CommonUtils and then
 * Permissions. Each refusal shows its own alert message under a shared title resource and returns,
 * so at most one alert appears per click.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import app.sales.db.Permissions;

import com.lannotro.vendas.ConfigActivity;
import com.lannotro.vendas.global.R;

public class ConfigClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;
	
	public ConfigClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick( View v )
	{
		if( CommonUtils.isNotRecognized( "PERM_CONFIGURACOES" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado ) );
			return;
		}
		
		if( Permissions.isNotAllowed( "PERM_CONFIGURACOES" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado_site ) );
			return;
		}
		
		// Only reached with both checks passed; the intent is built on the owner's app context but
		// started by the owner's activity.
		Intent configIntent = new Intent( owner.getAppContext(), ConfigActivity.class );
		owner.activity.startActivity( configIntent );
	}
}
