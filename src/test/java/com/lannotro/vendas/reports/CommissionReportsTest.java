/*
 * Runs both commission reports of the drawer on one sale made by Reports.sale. For commission by
 * payment, the order gets a commission, a title for its full 37.50 and a settlement that pays that
 * title off, so the report has a paid title to list. Commission by product needs only the sale.
 * Each test opens its screen from the drawer and reads the PDF it writes.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertTrue;

import com.lannotro.vendas.drawer.HomeLstComisaoPorPagamentos;
import com.lannotro.vendas.drawer.HomeLstComissaoPorProduto;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.PaymentSettlement;
import app.util.AppDate;

/** The two commission reports of the drawer, on a sale made for them, written as PDF. */
@RunWith(RobolectricTestRunner.class)
public class CommissionReportsTest {

    @Test
    public void commissionByPaymentIsWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Order2 order = Reports.sale(dh);
        order.commissionValue = 3.75; // 10% of the 37,50 sold
        // The order is saved again so the commission set above is stored with the order the report
        // reads.
        dh.saveOrder(order);
        BillTitle t = new BillTitle();
        t.companyId = order.companyId;
        t.orderId = order.orderId;
        t.number = order.orderNumber + "/1";
        t.totalValue = 37.5;
        t.balance = 37.5;
        t.syncOrder = BudgetCategory.defaultOther(true).recordId;
        dh.saveTitulo(t);
        // The title is read back from the database so the settlement copies the ids of the stored
        // title, accountId included.
        t = dh.loadTitulo(t.titleRowId);
        PaymentSettlement p = new PaymentSettlement();
        p.customerId = t.titleRowId;
        p.companyId = t.companyId;
        p.accountId = t.accountId;
        p.settlementDate = new AppDate();
        p.settledAmount = 37.5;
        p.remainingBalance = 37.5;
        p.paymentMethod = "Dinheiro";
        // The title is marked fully paid before saveBaixa, which writes the title and the
        // settlement through the one writable database it is given.
        t.balance = 0;
        t.status = BillTitle.statusFor(0);
        dh.saveBaixa(t, p, dh.getWritableDatabase());

        HomeLstComisaoPorPagamentos screen = Reports.openFromDrawer(main, HomeLstComisaoPorPagamentos.class);
        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_baixa_titulos, R.string.visualiar_pdf));
        // 37.50 is the settled amount and 3.75 the commission stored above.
        assertTrue(pdf, pdf.contains(Reports.CUSTOMER) && pdf.contains("37.50") && pdf.contains("3.75"));
    }

    @Test
    public void commissionByProductIsWrittenAsPdf() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstComissaoPorProduto screen = Reports.openFromDrawer(main, HomeLstComissaoPorProduto.class);
        Reports.tapMenu(screen, R.id.action_imprimir_comissao);
        String pdf = Reports.pdfText(Reports.lastFile());
        assertTrue(pdf, pdf.contains(Reports.PRODUCT) && pdf.contains("37.50"));
    }
}
