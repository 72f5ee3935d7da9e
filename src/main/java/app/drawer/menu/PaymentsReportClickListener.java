/*
 * Reuses the settlements screen for payments by adding a tipo extra after the gated checks pass.
 */
package app.drawer.menu;

import android.content.Intent;

import com.lannotro.vendas.drawer.HomeLstBaixasFragment;

/**
 * Drawer entry for payments made: the settlements screen with tipo "P", after the PERM_RELAT_PAGTOS_EFETUADOS checks.
 */
public class PaymentsReportClickListener extends GatedScreenClickListener
{
	public PaymentsReportClickListener( DrawerMenu owner )
	{
		super( owner, "PERM_RELAT_PAGTOS_EFETUADOS", HomeLstBaixasFragment.class );
	}

	@Override
	protected Intent screenIntent()
	{
		Intent intent = super.screenIntent();
		// The settlements screen reads tipo; "P" selects payments made.
		intent.putExtra( "tipo", "P" );
		return intent;
	}
}
