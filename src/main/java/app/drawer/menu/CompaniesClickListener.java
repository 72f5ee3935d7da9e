/*
 * Handles clicks on the client companies report entry. A blocking alert is shown and the click
 * ends if CommonUtils does not recognize the key, then the same happens if Permissions refuses it.
 * Only when both checks pass does it launch HomeLstRelEmpresasFragment from the owner's activity.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import app.sales.db.Permissions;

import com.lannotro.vendas.drawer.HomeLstRelEmpresasFragment;
import com.lannotro.vendas.global.R;

public class CompaniesClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;
	
	public CompaniesClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick( View v )
	{
		if( CommonUtils.isNotRecognized( "PERM_RELAT_CLIENTES" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado ) );
			return;
		}
		
		// The order matters: this second check is asked only after the first one succeeded, and
		// its alert text differs from the first.
		if( Permissions.isNotAllowed( "PERM_RELAT_CLIENTES" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado_site ) );
			return;
		}
		
		Intent companiesIntent = new Intent( owner.getAppContext(), HomeLstRelEmpresasFragment.class );
		owner.activity.startActivity( companiesIntent );
	}
}
