/*
 * Each test starts the app, records one sale through Reports.sale so the product has a stock exit,
 * then opens one report fragment from the drawer and checks the text of the file the report
 * writes. The movement and inventory reports are shared through their print menu item, with either
 * the PDF or the Excel choice, and the returned file is read back as text. The purchase-need
 * report writes its PDF on the menu tap alone, so its file is read through Reports.lastFile.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertTrue;

import com.lannotro.vendas.drawer.HomeLstInventarioFragment;
import com.lannotro.vendas.drawer.HomeLstMovEstoqueFragment;
import com.lannotro.vendas.drawer.HomeLstNecessCompraFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.DatabaseHelper;

/** The stock reports of the drawer's "Relatórios" group, on the stock exit of an order made for them. */
@RunWith(RobolectricTestRunner.class)
public class StockReportsTest {

    @Test
    public void stockMovementsAreWrittenAsPdfAndXls() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstMovEstoqueFragment screen = Reports.openFromDrawer(main, HomeLstMovEstoqueFragment.class);

        // The same menu item serves both formats; the string resource decides which choice
        // Reports.share picks, so each format writes its own file.
        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_movestoque, R.string.visualiar_pdf));
        assertTrue(pdf, pdf.contains("Caneta Azul") && pdf.contains("S3-3"));
        String xls = Reports.xlsText(Reports.share(screen, R.id.action_imprimir_movestoque, R.string.visualizar_como_excel));
        System.out.println("XLS>>" + xls);
        assertTrue(xls, xls.contains(Reports.PRODUCT) && xls.contains("-3"));
    }

    @Test
    public void inventoryIsWrittenAsPdfAndXls() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstInventarioFragment screen = Reports.openFromDrawer(main, HomeLstInventarioFragment.class);

        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_inventario, R.string.visualiar_pdf));
        // -24.00 and -37.50 are the -3 of the sale times 8.00 and 12.50, the two unit values the
        // purchase-need row shows beside it.
        assertTrue(pdf, pdf.contains(Reports.PRODUCT) && pdf.contains("-24.00") && pdf.contains("-37.50"));
        String xls = Reports.xlsText(Reports.share(screen, R.id.action_imprimir_inventario, R.string.visualizar_como_excel));
        assertTrue(xls, xls.contains(Reports.PRODUCT) && xls.contains("-3"));
    }

    @Test
    public void purchaseNeedIsWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstNecessCompraFragment screen = Reports.openFromDrawer(main, HomeLstNecessCompraFragment.class);

        // There is no format choice here: the tap writes the PDF, and Reports.lastFile returns
        // that file.
        Reports.tapMenu(screen, R.id.action_imprimir_necess_compra);
        String pdf = Reports.pdfText(Reports.lastFile());
        assertTrue(pdf, pdf.contains("Caneta Azul") && pdf.contains("-3 0 0 3 8.00 24.00 12.50 37.50"));
    }
}
