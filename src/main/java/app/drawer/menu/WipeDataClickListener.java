/*
 * Starts ZerarDadosActivity from the drawer once CommonUtils recognizes its key. Unlike the report
 * entries, no Permissions check follows, so only the one alert message can ever appear.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;

import com.lannotro.vendas.ZerarDadosActivity;
import com.lannotro.vendas.global.R;

public class WipeDataClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;
	
	public WipeDataClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick( View v )
	{
		if( CommonUtils.isNotRecognized( "PERM_APAGAR_DADOS" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado ) );
			return;
		}
		
		// Reached only after the key check passes, since the alert branch returns early.
		Intent wipeDataIntent = new Intent( owner.getAppContext(), ZerarDadosActivity.class );
		owner.activity.startActivity( wipeDataIntent );
	}
}
