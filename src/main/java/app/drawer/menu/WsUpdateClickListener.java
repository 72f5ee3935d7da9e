package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.download.AtualizacaoWSActivity;

/**
 * Drawer entry (extra options only) for importing registers from the customer's own web service.
 */
public class WsUpdateClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;

	public WsUpdateClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View v )
	{
		// The target screen runs its own checks, so it is started directly.
		Intent intent = new Intent( owner.getAppContext(), AtualizacaoWSActivity.class );
		owner.activity.startActivity( intent );
	}
}
