/*
 * Holds one order line with its pricing and discount, linked to a product snapshot and a product.
 * bindSources copies values from those two records into the line. recalculate derives the gross,
 * discount and net amounts from quantity, unit price and the discount type.
 * SalesOrder.recalculateTotals calls recalculate on each line before it sums their net values.
 */
package app.sales.db;

import app.util.AppUtils;

import java.util.Date;

public class OrderItem2 {
    // Columns read and written by DatabaseHelper.
    public double costValue;
    public double profitPercent;
    public double salePrice;
    public String calcType = "";
    public long materialId;

    public long id = 0, serverId = 0, headerId = 0;
    public ProductSnapshot gradeRecord;
    public Product productRecord;
    public String productCode = "", productName = "", discountType = "P", group = "";
    public double quantity = 0.0, unitPrice = 0.0, discountPercent = 0.0, discountValue = 0.0, grossValue = 0.0, netValue = 0.0, baseValue = 0.0, taxValue = 0.0, listPrice = 0.00;
    public boolean selected;

    /**
     * Stores both records and copies values from them: header id and base value come from the
     * snapshot, and list price, group and tax value come from the product. Quantity, unit price
     * and the discount are left as they were.
     */
    public void bindSources(ProductSnapshot gradeRecord, Product productRecord) {
        this.headerId = gradeRecord.id;

        this.baseValue = gradeRecord.costValue;
        this.listPrice = productRecord.margin;
        this.group = productRecord.kind;
        this.taxValue = productRecord.salePrice;

        this.gradeRecord = gradeRecord;
        this.productRecord = productRecord;
    }

    /**
     * Gross is quantity times unit price, rounded to two places. With type V the entered discount
     * value is kept, capped at gross, and the percent is derived from it: gross 200 with value 30
     * gives 15.00 percent. Any other type keeps the percent and derives the value: gross 200 at 10
     * percent gives 20.00. Net is gross minus the discount value.
     */
    public void recalculate() {
        grossValue = AppUtils.round(quantity * unitPrice, 2);
        double grossValue = this.grossValue,
                dscPer = discountPercent,
                dscValue = discountValue;
        Double discountPercent = 0.0, discountValue = 0.0;

        if (discountType.equals("V")) {
            try {
                discountPercent = dscPer;
                if (discountPercent > 100) discountPercent = 100.00;
            } catch (Exception ex) {
            }

            discountValue = dscValue;
            if (discountValue >= grossValue) {
                discountValue = grossValue;
                discountPercent = 100.0;
            } else {
                if (grossValue == 0)
                    discountPercent = 0.0;
                else
                    discountPercent = AppUtils.round(100.0 * discountValue / grossValue, 2);
            }
        } else {
            try {
                discountPercent = dscPer;
                // The percent is capped at 100, so with non-negative inputs the derived value
                // never exceeds gross and net stays at or above zero.
                if (discountPercent > 100) discountPercent = 100.00;
            } catch (Exception ex) {
            }

            discountValue = dscValue;
            if (discountValue > grossValue) discountValue = grossValue;
            if (grossValue == 0)
                discountValue = 0.00;
            else
                discountValue = AppUtils.round(grossValue * discountPercent / 100.0, 2);
        }

        double net = grossValue - discountValue;
        this.discountPercent = discountPercent;
        this.discountValue = discountValue;
        this.netValue = net;
    }

    public OrderItem2() {
        new Date();
    }

    public OrderItem2(long id, long serverId, long headerId, String group, double baseValue, double listPrice, double taxValue, double unitPrice, double quantity, double grossValue, String discountType, double discountPercent, double discountValue, double netValue) {
        new Date();
        this.id = id;
        this.serverId = serverId;
        this.headerId = headerId;
        this.group = group;
        this.baseValue = baseValue;
        this.listPrice = listPrice;
        this.taxValue = taxValue;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.grossValue = grossValue;
        this.discountType = discountType;
        this.discountPercent = discountPercent;
        this.discountValue = discountValue;
        this.netValue = netValue;
    }
}
