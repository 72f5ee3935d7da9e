/*
 * Reuses the gated listener unchanged, so both permission checks run before the screen opens with
 * no extras.
 */
package app.drawer.menu;

import com.lannotro.vendas.drawer.HomeLstComisaoPorPagamentos;

/**
 * Drawer entry for commissions by payment, gated on PERM_RELAT_COMISSOES.
 */
public class CommissionPaymentClickListener extends GatedScreenClickListener
{
	public CommissionPaymentClickListener( DrawerMenu owner )
	{
		super( owner, "PERM_RELAT_COMISSOES", HomeLstComisaoPorPagamentos.class );
	}
}
