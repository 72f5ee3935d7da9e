package app.report;

import app.sales.db.PriceTableItem;

import com.lannotro.vendas.drawer.HomeLstTabPrecosProdutosActivity;

import java.util.Comparator;

/**
 * Orders price table items by product description, ignoring case.
 */
public class NameComparator2 implements Comparator {

    public NameComparator2(HomeLstTabPrecosProdutosActivity.PrintPriceTableTask loader) {
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Both arguments must be PriceTableItem, or the cast throws.
        PriceTableItem i1 = (PriceTableItem) object1;
        PriceTableItem i2 = (PriceTableItem) object2;
        return i1.product.description.compareToIgnoreCase(i2.product.description);
    }
}
