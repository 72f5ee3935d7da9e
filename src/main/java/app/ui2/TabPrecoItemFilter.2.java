package app.ui2;

import android.widget.Filter;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads from the database the items of the adapter's price table whose product reference or
 * description matches the typed text.
 */
public class TabPrecoItemFilter extends Filter {

    public final TabPrecoItemAdapter2 adapter;

    public TabPrecoItemFilter(TabPrecoItemAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((Product)resultValue).description;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();
        // A null constraint gives results with null values, so publishResults leaves the list
        // empty.
        if (constraint == null) {
            return results;
        }
        String query = constraint.toString();
        // Stored before escaping, so highlighting uses the text as typed.
        adapter.query = query;

        String where = "";
        query = app.common.CommonUtils.escapeSql(query).toString();
        // Spaces become SQL wildcards, so "caneta azul" also matches "caneta esferografica azul".
        // The words must appear in that order.
        query = query.replace(" ", "%");
        // the search column ds_mat_busca is matched without accents
        String queryNoAccents = app.common.CommonUtils.removeAccents(query, false);
        where += String.format(Locale.US,
            " and ite.idtabpreco = %d and (p.referencia like '%%%s%%' or p.ds_mat like '%%%s%%' or p.ds_mat_busca like '%%%s%%') \n",
            adapter.tabprecoId,
            query,
            query,
            queryNoAccents
        );
        String sql = "";
        sql = AppHelpers.concatFive(sql, " select\n",
            "\tite.idtabprecoitem \n",
            " from\n",
            "\t tabprecos_itens ite \n"
        );
        // Products with ativo 'N' are excluded, and a null ativo counts as active.
        sql = AppHelpers.concatFive(sql, "\t join produtos p on p.idmaterial = ite.idmaterial \n",
            " where\n",
            " ifnull(p.ativo, 'S') <> 'N'\n"
            ,where
        )
        .concat("order by p.ds_mat");

        DatabaseHelper dbh = DatabaseHelper.getInstance(adapter.context);
        ArrayList<PriceTableItem> itens = dbh.listTabPrecoItens(sql);
        results.values = itens;
        results.count = itens.size();
        return results;
    }

    /**
     * Runs on the UI thread after performFiltering and replaces every item in the adapter.
     */
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.clear();
        if (results.values != null) {
            adapter.addAll((List<PriceTableItem>) results.values);
        }

    }
}
