/*
 * Searches the items of the adapter's price table by product reference or description and puts the
 * results into the adapter. performFiltering records the typed text in adapter.filterText, then
 * builds and runs the query. publishResults empties the adapter and adds what was found.
 */
package app.ui2;

import android.widget.Filter;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;

import java.util.List;
import java.util.Locale;

public class TabPrecoItemFilter extends Filter  {

    public final TabPrecoItemAdapter adapter;

    public TabPrecoItemFilter(TabPrecoItemAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object obj) {
        return ((Product)obj).description;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults result = new FilterResults();
        // A null constraint yields no values, so publishResults only empties the list.
        if (null == constraint) return result;
        adapter.filterText = constraint.toString();
        // Spaces become % wildcards, so a b matches text with a followed later by b. The
        // accent-stripped copy is compared only with ds_mat_busca.
        String searchFilter = CommonUtils.escapeSql(constraint.toString()).replace(" ", "%");
        // Busca sem acentos
        String searchAccents = CommonUtils.removeAccents(searchFilter, false);
        String where = String.format(Locale.US,
                " and ite.idtabpreco = %d and (p.referencia like '%%%s%%' or p.ds_mat like '%%%s%%' or p.ds_mat_busca like '%%%s%%') \n",
                adapter.tabPrecoId, searchFilter, searchFilter, searchAccents);
        // Products whose ativo is N are excluded, and a null ativo counts as active. Results are
        // ordered by product description.
        String query = " select\n"
                + "\tite.idtabprecoitem \n"
                + " from\n"
                + "\t tabprecos_itens ite \n"
                + "\t join produtos p on p.idmaterial = ite.idmaterial \n"
                + " where\n"
                + " ifnull(p.ativo, 'S') <> 'N'\n"
                + where;
        query = query.concat("order by p.ds_mat");
        DatabaseHelper dao = DatabaseHelper.getInstance(adapter.context);
        List<PriceTableItem> catList = dao.listTabPrecoItens(query);
        result.values = catList;
        result.count = catList.size();
        return result;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults filterResults) {
        adapter.clear();
        if(filterResults.values != null) {
            adapter.addAll((List<PriceTableItem>)filterResults.values);
        }
    }
}
