/*
 * Holds one cart line of product, quantity and note. clone copies the product field by field into
 * a new object with empty strings for the last two arguments, and rebuilds the quantity through a
 * double, so 2.50 returns as 2.5.
 */
package app.sales.db;

import java.math.BigDecimal;

public class CartLine {
    public String note = "";
    public PaymentMethod product;
    public BigDecimal quantity = BigDecimal.ZERO;

    public CartLine(PaymentMethod product, BigDecimal quantity, String note) {
        this.product = product;
        this.quantity = quantity;
        this.note = note;
    }

    @Override
    public CartLine clone() {
        PaymentMethod p = this.product;
        return new CartLine(new PaymentMethod(p.id, p.description, p.localId, p.reference, p.active, p.agSyncId, p.atSyncId, p.sidCobranca, p.revision, p.syncId, p.category, "", ""), BigDecimal.valueOf(this.quantity.doubleValue()), this.note);
    }
}
