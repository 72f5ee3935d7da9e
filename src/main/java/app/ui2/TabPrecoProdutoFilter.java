/*
 * Searches active products by reference or description for a TabPrecoProdutoAdapter and computes
 * each product's unit price for the adapter's price table in SQL. performFiltering builds the
 * statement and binds the table's percent, the rounding digits and the user id. Each row becomes a
 * PriceTableItem wrapping a new Product, and publishResults then replaces the adapter's contents.
 * The typed text is stored raw in the adapter for highlighting before it is escaped and
 * wildcarded.
 */
package app.ui2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Filter;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.List;

public class TabPrecoProdutoFilter extends Filter {

    public final TabPrecoProdutoAdapter adapter;

    public TabPrecoProdutoFilter(TabPrecoProdutoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((Product)resultValue).description;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();
        if (constraint == null) {
            // No text leaves the results empty, and publishResults then empties the adapter.
            return results;
        }
        String query = constraint.toString();
        adapter.query = query;

        String where = "";
        query = app.common.CommonUtils.escapeSql(query);
        // Spaces become wildcards, so "pao frances" gives like '%pao%frances%'; the doubled %% in
        // the format yields literal percent signs.
        query = query.replace(" ", "%");
        where += String.format(" and (p.referencia like '%%%s%%' or p.ds_mat like '%%%s%%' or p.ds_mat_busca like '%%%s%%') \n", query, query, app.common.CommonUtils.removeAccents(query, false));

        String sql = "";
        sql = AppHelpers.concatFive(sql, "select\n",
                "\tp.referencia, p.ds_mat, p.idmaterial, p.sidmaterial, p.idusuario,  p.preco_venda, round(p.preco_venda + (p.preco_venda * ? / 100), ?) as vlr_unit \n",
                "from\n",
                "\tprodutos p \n"
        );
        // The ? placeholders are bound in text order, two in the select list and then idusuario,
        // which must match the order of params below.
        sql = AppHelpers.concatFive(sql, "where\n",
                "  p.idusuario = ?\n",
                "  and ifnull(p.ativo, 'S') <> 'N'\n",
                where
        )
        .concat("order by p.ds_mat");

        DatabaseHelper dbh = DatabaseHelper.getInstance(adapter.context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        ArrayList<PriceTableItem> items = new ArrayList<>();
        // parameters: price adjustment percent, rounding digits, user id
        String[] params = {String.valueOf(adapter.tabpreco.discount), String.valueOf(adapter.digits), String.valueOf(adapter.tabpreco.webId)};
        Cursor c = db.rawQuery(sql, params);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Product product = new Product();
                    product.localCode   = c.getLong(c.getColumnIndex("idusuario"));
                    product.id          = c.getLong(c.getColumnIndex("idmaterial"));
                    product.description = c.getString(c.getColumnIndex("ds_mat"));
                    // Null text columns become empty strings, so the display code receives strings
                    // rather than null.
                    if (product.description == null) product.description = "";
                    product.reference   = c.getString(c.getColumnIndex("referencia"));
                    if (product.reference == null) product.reference = "";
                    product.locationCode     = c.getString(c.getColumnIndex("sidmaterial"));
                    if (product.locationCode == null) product.locationCode = "";
                    product.salePrice = c.getDouble(c.getColumnIndex("preco_venda"));
                    PriceTableItem item = new PriceTableItem();
                    item.product = product;
                    item.unitPrice = c.getDouble(c.getColumnIndex("vlr_unit"));
                    items.add(item);
                } while (c.moveToNext());
            }
            // The cursor is closed once every row has been read.
            c.close();
        }
        results.values = items;
        results.count = items.size();
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.clear();
        if (results.values != null) {
            adapter.addAll((List<PriceTableItem>) results.values);
        }
    }
}
