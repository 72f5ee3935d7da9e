/*
 * Orders PriceTableItem objects by product reference when the given ListaEnvio's sortOrder is "C",
 * otherwise by product description, both ignoring case.
 */
package app.sales.db;

import java.util.Comparator;

public final class ItemNameComparator implements Comparator {
    public final ListaEnvio order;

    public ItemNameComparator(ListaEnvio ord) {
        this.order = ord;
    }

    public int compare(Object obj1, Object obj2) {
        int result = 0;
        PriceTableItem item1 = (PriceTableItem) obj1;
        PriceTableItem item2 = (PriceTableItem) obj2;
        // When either item has no product, the two compare as equal and 0 is returned.
        if (!(item1.product == null || item2.product == null)) {
            if (this.order.sortOrder.equals("C")) {
                result = item1.product.reference.compareToIgnoreCase(item2.product.reference);
            } else {
                result = item1.product.description.compareToIgnoreCase(item2.product.description);
            }
        }
        return result;
    }
}
