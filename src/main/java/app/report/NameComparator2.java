/*
 * Sorts price table items by product description, ignoring case, so "apple" and "Apple" compare as
 * equal.
 */
package app.report;

import app.sales.db.PriceTableItem;

import com.lannotro.vendas.drawer.HomeLstTabPrecosProdutosActivity;

import java.util.Comparator;

public class NameComparator2 implements Comparator<PriceTableItem> {

    public NameComparator2(HomeLstTabPrecosProdutosActivity.PrintPriceTableTask loader) {
    }

    @Override
    public int compare(PriceTableItem i1, PriceTableItem i2) {
        return i1.product.description.compareToIgnoreCase(i2.product.description);
    }
}
