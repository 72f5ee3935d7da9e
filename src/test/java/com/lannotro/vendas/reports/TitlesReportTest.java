/*
 * Seeds one receivable and one payable title, each for its own customer, then opens the titles
 * list once per type from the drawer and checks that each PDF names only the title of its own
 * type. title writes the rows through DatabaseHelper.saveTitulo. report puts the drawer tap, the
 * opened screen, Reports.settle and the PDF share into one call.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lannotro.vendas.drawer.HomeLstTitulosFragment;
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

/** The titles list report of the drawer, receivable ("R") and payable ("P"), written as PDF. */
@RunWith(RobolectricTestRunner.class)
public class TitlesReportTest {

    /**
     * Builds a title of a single installment (1 of 1) whose balance equals its total, numbered
     * from its type, e.g. "R-77"; defaultOther gets true only for "R", so the category record
     * depends on the type.
     */
    static void title(DatabaseHelper dh, Company2 c, String type, double value) {
        BillTitle t = new BillTitle();
        t.companyId = c.companyId;
        t.number = type + "-77";
        t.type = type;
        t.totalValue = value;
        t.balance = value;
        t.installmentNo = 1;
        t.installmentTotal = 1;
        t.syncOrder = BudgetCategory.defaultOther("R".equals(type)).recordId;
        dh.saveTitulo(t);
    }

    static String report(MainActivity main, String key) throws Exception {
        // The drawer key is the class's simple name followed by the type letter, and that letter
        // selects the receivable or payable list.
        Intent intent = AppStart.tapDrawerEntry(main, HomeLstTitulosFragment.class.getSimpleName() + key);
        HomeLstTitulosFragment screen = AppStart.open(HomeLstTitulosFragment.class, intent);
        Reports.settle();
        return Reports.pdfText(Reports.share(screen, R.id.action_imprimir_titulos, R.string.visualiar_pdf));
    }

    @Test
    public void receivableAndPayableTitlesAreWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        title(dh, Reports.customer(dh, Reports.CUSTOMER), "R", 345.60);
        title(dh, Reports.customer(dh, "Distribuidora Norte"), "P", 128.90);

        String receivable = report(main, "R");
        assertTrue(receivable, receivable.contains(Reports.CUSTOMER) && receivable.contains("345.60"));
        assertFalse(receivable, receivable.contains("Distribuidora Norte"));
        String payable = report(main, "P");
        assertTrue(payable, payable.contains("Distribuidora Norte") && payable.contains("128.90"));
        assertFalse(payable, payable.contains(Reports.CUSTOMER));
    }
}
