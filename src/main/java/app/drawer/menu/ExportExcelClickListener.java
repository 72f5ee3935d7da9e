/*
 * Plugs the Excel export screen and its permission into the gated listener; no extras are added.
 */
package app.drawer.menu;

import com.lannotro.vendas.ExportarExcelActivity;

/**
 * Drawer entry for exporting the registers to Excel, gated on PERM_EXPORTAR_EXCEL.
 */
public class ExportExcelClickListener extends GatedScreenClickListener
{
	public ExportExcelClickListener( DrawerMenu owner )
	{
		super( owner, "PERM_EXPORTAR_EXCEL", ExportarExcelActivity.class );
	}
}
