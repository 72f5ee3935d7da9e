/*
 * Runs the three sales reports of the drawer on one sale from Reports.sale and checks each report
 * as both PDF and XLS. Each test opens its screen, then calls Reports.share twice on the same
 * print menu item: once picking the PDF view and once the Excel view. The customer or product name
 * and the 37.50 total must be in both outputs.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertTrue;

import com.lannotro.vendas.drawer.HomeLstProdutosVendidosFragment;
import com.lannotro.vendas.drawer.HomeLstVendasPorProdutoFragment;
import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.DatabaseHelper;

/** The sales reports of the drawer's "Relatórios" group, on an order made for them, shared as PDF and XLS. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportsTest {

    @Test
    public void salesSummaryIsWrittenAsPdfAndXls() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstVendasSinteticoFragment screen = Reports.openFromDrawer(main, HomeLstVendasSinteticoFragment.class);

        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_vendas_sint, R.string.visualiar_pdf));
        assertTrue(pdf, pdf.contains(Reports.CUSTOMER) && pdf.contains("37.50"));
        // The second share taps the menu again after clearing started activities, so lastFile
        // reads the Excel file rather than the earlier PDF.
        String xls = Reports.xlsText(Reports.share(screen, R.id.action_imprimir_vendas_sint, R.string.visualizar_como_excel));
        assertTrue(xls, xls.contains(Reports.CUSTOMER) && xls.contains("37.50"));
    }

    @Test
    public void soldProductsAreWrittenAsPdfAndXls() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstProdutosVendidosFragment screen = Reports.openFromDrawer(main, HomeLstProdutosVendidosFragment.class);

        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_produtos_vendidos, R.string.visualiar_pdf));
        // Sold products are listed by product, so the product name stands where the summary shows
        // the customer.
        assertTrue(pdf, pdf.contains(Reports.PRODUCT) && pdf.contains("37.50"));
        String xls = Reports.xlsText(Reports.share(screen, R.id.action_imprimir_produtos_vendidos, R.string.visualizar_como_excel));
        assertTrue(xls, xls.contains(Reports.PRODUCT) && xls.contains("37.50"));
    }

    @Test
    public void salesByProductAreWrittenAsPdfAndXls() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstVendasPorProdutoFragment screen = Reports.openFromDrawer(main, HomeLstVendasPorProdutoFragment.class);

        // Sales by product uses the same print menu id as the sold products screen.
        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_produtos_vendidos, R.string.visualiar_pdf));
        assertTrue(pdf, pdf.contains(Reports.PRODUCT) && pdf.contains("37.50"));
        String xls = Reports.xlsText(Reports.share(screen, R.id.action_imprimir_produtos_vendidos, R.string.visualizar_como_excel));
        assertTrue(xls, xls.contains(Reports.PRODUCT) && xls.contains("37.50"));
    }
}
