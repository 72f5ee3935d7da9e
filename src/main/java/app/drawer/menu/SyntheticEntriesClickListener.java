/*
 * Opens the synthetic statement screen on click with a bare intent, skipping the permission checks
 * that the gated entries run.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstLancSintetico;

/**
 * Drawer entry for the synthetic income/expense statement (no extras: the screen reads its saved account selection).
 */
public class SyntheticEntriesClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;

	public SyntheticEntriesClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View v )
	{
		// The target screen runs its own checks, so it is started directly.
		Intent intent = new Intent( owner.getAppContext(), HomeLstLancSintetico.class );
		// Started from the drawer's activity, so the statement opens in the same task as the
		// drawer.
		owner.activity.startActivity( intent );
	}
}
