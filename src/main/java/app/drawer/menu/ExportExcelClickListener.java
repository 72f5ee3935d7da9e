package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import app.sales.db.Permissions;

import com.lannotro.vendas.ExportarExcelActivity;
import com.lannotro.vendas.global.R;

/**
 * Drawer entry for exporting the registers to Excel, gated on PERM_EXPORTAR_EXCEL.
 */
public class ExportExcelClickListener implements View.OnClickListener
{
	public final DrawerMenu owner;

	public ExportExcelClickListener( DrawerMenu owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View v )
	{
		// Local profile check first (acesso_bloqueado), then the web panel check (acesso_bloqueado_site).
		if( CommonUtils.isNotRecognized( "PERM_EXPORTAR_EXCEL" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado ) );
			return;
		}

		if( Permissions.isNotAllowed( "PERM_EXPORTAR_EXCEL" ) )
		{
			app.util.AppUtils.showAlert(
					owner.activity,
					owner.getAppContext().getString( R.string.acesso_bloqueado_titulo ),
					owner.getAppContext().getString( R.string.acesso_bloqueado_site ) );
			return;
		}

		Intent intent = new Intent( owner.getAppContext(), ExportarExcelActivity.class );
		owner.activity.startActivity( intent );
	}
}
