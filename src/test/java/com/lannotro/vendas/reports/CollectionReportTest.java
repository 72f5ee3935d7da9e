/*
 * Checks the collection report end to end: it saves a customer and one open title due twenty days
 * back, opens HomeLstCobrancaFragment from the drawer, taps its print item and reads the PDF that
 * the screen opened last. That PDF must name the customer and show the open amount.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertTrue;

import com.lannotro.vendas.drawer.HomeLstCobrancaFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/** Collection by client (drawer "Cobrança"): the open balance of each client, written as PDF. */
@RunWith(RobolectricTestRunner.class)
public class CollectionReportTest {

    @Test
    public void overdueTitlesOfAClientAreWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Company2 c = Reports.customer(dh, Reports.CUSTOMER);
        BillTitle t = new BillTitle();
        t.companyId = c.companyId;
        t.number = "NF 330";
        t.totalValue = 412.30;
        t.balance = 412.30;
        t.syncOrder = BudgetCategory.defaultOther(true).recordId;
        // The due date is moved twenty days into the past so the title is already overdue. Because
        // balance equals totalValue, the whole 412.30 is still open and must appear in the report.
        t.dueDate.addDays(-20);
        dh.saveTitulo(t);

        HomeLstCobrancaFragment screen = Reports.openFromDrawer(main, HomeLstCobrancaFragment.class);
        Reports.tapMenu(screen, R.id.action_imprimir_titulos_cob);
        String pdf = Reports.pdfText(Reports.lastFile());
        assertTrue(pdf, pdf.contains(Reports.CUSTOMER) && pdf.contains("412.30"));
    }
}
