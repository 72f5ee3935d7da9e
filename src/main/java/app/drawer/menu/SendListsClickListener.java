/*
 * Opens HomeListasEnvioActivity from the owner's activity on every click, with no permission check
 * first, building the intent from the owner's app context.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeListasEnvioActivity;

public class SendListsClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;
	
	public SendListsClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick( View v )
	{
		Intent intent = new Intent( owner.getAppContext(), HomeListasEnvioActivity.class );
		owner.activity.startActivity( intent );
	}
}
