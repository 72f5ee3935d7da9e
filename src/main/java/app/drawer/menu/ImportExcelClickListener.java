/*
 * Opens the register import screen on click, with no permission check and no extras.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.importar.ImportarCadastrosActivity;

/**
 * Drawer entry for importing registers from the template spreadsheets.
 */
public class ImportExcelClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;

	public ImportExcelClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View v )
	{
		// The target screen runs its own checks, so it is started directly.
		Intent intent = new Intent( owner.getAppContext(), ImportarCadastrosActivity.class );
		// Uses the drawer's activity to start it, so the screen opens in the same task.
		owner.activity.startActivity( intent );
	}
}
