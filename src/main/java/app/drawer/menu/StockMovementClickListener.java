/*
 * Hands the stock movement screen and its permission to the gated listener, which runs both checks
 * before opening it.
 */
package app.drawer.menu;

import com.lannotro.vendas.drawer.HomeLstMovEstoqueFragment;

/**
 * Drawer entry for the stock movement report, gated on PERM_RELAT_MOV_ESTOQUE.
 */
public class StockMovementClickListener extends GatedScreenClickListener
{
	public StockMovementClickListener( DrawerMenu owner )
	{
		super( owner, "PERM_RELAT_MOV_ESTOQUE", HomeLstMovEstoqueFragment.class );
	}
}
