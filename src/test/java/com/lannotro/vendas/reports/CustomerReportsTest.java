/*
 * Runs four customer reports, each on data saved just before it: the customer list, customers
 * without recent sales, birthdays of the month and the ABC curve of customers. Every test opens
 * its screen from the drawer, taps the print menu and reads the file the screen writes. The first
 * three write PDF and the curve writes XLS.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannotro.vendas.drawer.HomeCurbaABCActivity;
import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import com.lannotro.vendas.drawer.HomeLstClientesSemVendas;
import com.lannotro.vendas.drawer.HomeLstRelEmpresasFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppDate;

/** The customer reports of the drawer's "Relatórios" group, on customers and orders made for them. */
@RunWith(RobolectricTestRunner.class)
public class CustomerReportsTest {

    @Test
    public void customerListIsWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        Reports.customer(DatabaseHelper.getInstance(main), Reports.CUSTOMER);
        HomeLstRelEmpresasFragment screen = Reports.openFromDrawer(main, HomeLstRelEmpresasFragment.class);

        Reports.tapMenu(screen, R.id.action_imprimir_empresas);
        String pdf = Reports.pdfText(Reports.lastFile());
        assertTrue(pdf, pdf.contains(Reports.CUSTOMER));
    }

    @Test
    public void customersWithoutRecentSalesAreWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        // One customer bought 90 days ago and another today. Only the first may appear among
        // customers without recent sales, and the assertions below check both sides along with its
        // 37.50 order.
        Reports.sale(dh, Reports.customer(dh, "Padaria Antiga"), 90);
        Reports.sale(dh, Reports.customer(dh, "Padaria Nova"), 0);
        HomeLstClientesSemVendas screen = Reports.openFromDrawer(main, HomeLstClientesSemVendas.class);

        Reports.tapMenu(screen, R.id.menu_sem_vendas_imprimir);
        String pdf = Reports.pdfText(Reports.lastFile());
        assertTrue(pdf, pdf.contains("Padaria Antiga") && pdf.contains("37.50"));
        assertFalse(pdf, pdf.contains("Padaria Nova"));
    }

    @Test
    public void birthdaysOfTheMonthAreWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Company2 c = new Company2();
        c.name = Reports.CUSTOMER;
        c.profileId = app.sales.db.Customer.getInstance().profileRef;
        // The first four characters of today's date string are replaced by a fixed year. The date
        // kept in observation therefore falls in this month but in a past year, and the birthday
        // report must list it.
        c.observation = "1985" + new AppDate().toDateString().substring(4);
        dh.saveCompany(c);
        HomeLstAniversariosActivity screen = Reports.openFromDrawer(main, HomeLstAniversariosActivity.class);

        Reports.tapMenu(screen, R.id.action_imprimir_anivers);
        String pdf = Reports.pdfText(Reports.lastFile());
        assertTrue(pdf, pdf.contains(Reports.CUSTOMER));
    }

    @Test
    public void abcCurveOfCustomersIsWrittenAsXls() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeCurbaABCActivity screen = Reports.openFromDrawer(main, HomeCurbaABCActivity.class);
        // Switches the curve to customers; settle lets the screen reload before printing.
        screen.clientesRadio.performClick();
        Reports.settle();

        String xls = Reports.xlsText(Reports.share(screen, R.id.action_imprimir, R.string.visualizar_como_excel));
        // xlsText joins cells with '|', so this matches three adjacent cells: the customer's 37.50
        // and two values of 100.0. That one customer holds every sale.
        assertTrue(xls, xls.contains(Reports.CUSTOMER) && xls.contains("37.50|100.0|100.0"));
    }
}
