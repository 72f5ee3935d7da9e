package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import app.sales.db.Permissions;

import com.lannotro.vendas.drawer.HomeLstComisaoPorPagamentos;
import com.lannotro.vendas.global.R;

/**
 * Drawer entry for commissions by payment, gated on PERM_RELAT_COMISSOES.
 */
public class CommissionPaymentClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;

	public CommissionPaymentClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View v )
	{
		// Local profile check first (acesso_bloqueado), then the web panel check (acesso_bloqueado_site).
		if( CommonUtils.isNotRecognized( "PERM_RELAT_COMISSOES" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado ) );
			return;
		}

		if( Permissions.isNotAllowed( "PERM_RELAT_COMISSOES" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado_site ) );
			return;
		}

		Intent intent = new Intent( owner.getAppContext(), HomeLstComisaoPorPagamentos.class );
		owner.activity.startActivity( intent );
	}
}
