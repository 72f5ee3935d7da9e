/*
 * Passes the commissions permission and the product screen to the gated listener, which checks
 * both levels before opening it.
 */
package app.drawer.menu;

import com.lannotro.vendas.drawer.HomeLstComissaoPorProduto;

/**
 * Drawer entry for commissions by product, gated on PERM_RELAT_COMISSOES.
 */
public class CommissionProductClickListener extends GatedScreenClickListener
{
	public CommissionProductClickListener( DrawerMenu owner )
	{
		super( owner, "PERM_RELAT_COMISSOES", HomeLstComissaoPorProduto.class );
	}
}
