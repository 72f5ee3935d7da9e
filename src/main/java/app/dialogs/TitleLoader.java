/*
 * Gathers data for a ProductItemDialog before its fields are bound. It looks up the last order
 * item with the same material for the sale's company, and that item's order. It computes a flex
 * total when flex is permitted and runs a credit check when flex is enabled. baseValue and
 * bindFields are applied on the UI thread; if any step throws, the trace is printed and bindFields
 * never runs.
 */
package app.dialogs;

import app.report.CreditRepository;
import app.sales.db.DatabaseHelper;
import app.sales.ui.FlexHelper;

/**
 * Carrega as informações prévias do produto a ser incluido na venda
 */
public class TitleLoader implements Runnable {
    public final ProductItemDialog screen;

    public TitleLoader(ProductItemDialog screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            DatabaseHelper dbh = DatabaseHelper.getInstance(screen.activity);
            screen.lastSaleItem = dbh.findOrderItemByMaterial(screen.sale.companyId, screen.item.materialId);
            if (screen.lastSaleItem != null) {
                // The earlier order is looked up only when an earlier item exists.
                screen.lastSale = dbh.get_Pedido(screen.lastSaleItem.orderId);
            }
            final ProductItemDialog.Totals totals = screen.new Totals();
            if (screen.flexPermitted) {
                FlexHelper fh = new FlexHelper(screen.sale.orderDate);
                totals.total = fh.calculateFlexTotal(screen.sale.orderId);
            }
            // flexCalc is assigned only in this branch.
            if (screen.isFlexEnabled()) {
                CreditRepository fp = new CreditRepository(screen.activity);
                screen.flexCalc = fp.new CreditCheck();
                screen.flexCalc.customerId = screen.sale.companyId;
                screen.flexCalc.orderId = screen.sale.orderId;
                screen.flexCalc.orderValue = screen.sale.totalValue;
                screen.flexCalc.checkOrder();
                screen.flexCalc.check();
            }
            screen.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the flex branch was skipped, this takes totals.total as a new Totals
                    // left it.
                    screen.baseValue = totals.total;
                    screen.bindFields();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
