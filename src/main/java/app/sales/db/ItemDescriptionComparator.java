/*
 * Orders PriceTableItem objects by product description, ignoring case; arguments of any other type
 * throw ClassCastException.
 */
package app.sales.db;

import java.util.Comparator;

public final class ItemDescriptionComparator implements Comparator {
    public ItemDescriptionComparator() {
    }

    public int compare(Object obj1, Object obj2) {
        return ((PriceTableItem) obj1).product.description.compareToIgnoreCase(((PriceTableItem) obj2).product.description);
    }
}
