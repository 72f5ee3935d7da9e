/*
 * Shows the items of one price table, identified by tabprecoId, with the product code, a
 * highlighted description and the unit price. One of two row layouts is chosen by showPriceChange.
 * The nested filter runs a SQL search for the table's items whose product matches the typed text
 * and stores that text in query for highlighting. It then replaces the adapter's contents with the
 * result.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.DecimalMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TabPrecoItemAdapter2 extends ArrayAdapter {

    public static class TabPrecoItemViewHolder {
        public TextView codigoProduto;
        public TextView descricao;
        public TextView precoVenda;
        public TextView diferenca;
        public TextView valorUnitario;
        public TextView valorUnitarioNovo;
        public ImageView integradoWeb;
        public ImageView integradoSite;
    }
    public final Context context;
    public LayoutInflater inflater;
    /**
     * Id of the price table whose items the filter searches; it is formatted into the where
     * clause.
     */
    public long tabprecoId = 0;
    public boolean showPrecos = false;
    /**
     * Text last given to the filter, kept before escaping; getView highlights it in descriptions.
     */
    public String query = "";
    public boolean showPriceChange = false;

    public TabPrecoItemAdapter2(Context context, long tabprecoId) {
        super(context, 0);
        this.context = context;
        this.tabprecoId = tabprecoId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PriceTableItem getItemAt(int pos) {
        return (PriceTableItem) super.getItem(pos);
    }

    @Override
    public Object getItem(int position) {
        return (PriceTableItem) super.getItem(position);
    }

    @Override
    public Filter getFilter() {
        return new TabPrecoItemFilter(this);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, one per layout, so the list recycles only rows inflated with the current
        // mode's layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, decided by the mode flag rather than by the position.
        return showPriceChange ? 1 : 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        PriceTableItem item = (PriceTableItem) super.getItem(position);
        if (item == null) {
            return rowView;
        }
        if (rowView == null) {
            if (!showPriceChange) {
                rowView = inflater.inflate(R.layout.row_tabpreco_item, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.row_tabpreco_item_muda_preco, parent, false);
            }

            TabPrecoItemViewHolder viewHolder = new TabPrecoItemViewHolder();
            viewHolder.codigoProduto = (TextView) rowView.findViewById(R.id.txt_tabpreco_item_cod_produto);
            viewHolder.descricao = (TextView) rowView.findViewById(R.id.txt_tabpreco_item_ds_mat);
            viewHolder.valorUnitario = (TextView) rowView.findViewById(R.id.txt_tabpreco_item_vlr_unit);
            viewHolder.precoVenda = (TextView) rowView.findViewById(R.id.txt_tabpreco_item_preco_venda);
            viewHolder.diferenca = (TextView) rowView.findViewById(R.id.txt_tabpreco_item_dif);
            if (!showPriceChange) {
                viewHolder.integradoWeb = (ImageView) rowView.findViewById(R.id.img_integrado_web);
                viewHolder.integradoSite = (ImageView) rowView.findViewById(R.id.img_integrado_site);
            } else {
                viewHolder.valorUnitarioNovo = (TextView) rowView.findViewById(R.id.txt_tabpreco_item_vlr_unit_novo);
            }
            rowView.setTag(viewHolder);
        }

        TabPrecoItemViewHolder holder = (TabPrecoItemViewHolder) rowView.getTag();
        // Code and description are cleared first, so a recycled row shows blanks instead of old
        // text when the item has no product.
        holder.codigoProduto.setText("");
        holder.descricao.setText("");
        if (item.product != null) {
            holder.codigoProduto.setText(item.product.reference);
            holder.descricao.setText(AppUtils.highlightText(item.product.description, query));
            if (!showPriceChange) {
                holder.precoVenda.setText(AppUtils.formatWithPattern(item.product.salePrice, "#,###,##0.00##"));
                holder.precoVenda.setVisibility(showPrecos ? View.VISIBLE : View.GONE);
                // The difference is unitPrice minus the product's sale price, so 12.50 against
                // 10.00 shows 2.50. The pattern keeps two to four decimals.
                holder.diferenca.setText(AppUtils.formatWithPattern(DecimalMath.subtract(item.unitPrice, item.product.salePrice), "#,###,##0.00##"));
                holder.diferenca.setVisibility(showPrecos ? View.VISIBLE : View.GONE);
            }
        }
        holder.valorUnitario.setText(AppUtils.formatWithPattern(item.unitPrice, "#,###,##0.00##"));
        if (!showPriceChange) {
            holder.integradoWeb.setVisibility(item.getLocationVisibility());
            // The site icon shows only when minQty is above zero.
            holder.integradoSite.setVisibility(item.minQty > 0 ? View.VISIBLE : View.GONE);
        } else {
            // In price-change mode the second value is markup; the two icons are never looked up
            // in this layout.
            holder.valorUnitarioNovo.setText(AppUtils.formatWithPattern(item.markup, "#,###,##0.00##"));
        }
        return rowView;
    }

// Nested: callers create it as adapter.new TabPrecoItemFilter().
public class TabPrecoItemFilter extends Filter {

    /**
     * Adapter whose tabprecoId feeds the search and whose contents the results replace.
     */
    public final TabPrecoItemAdapter2 adapter;

    public TabPrecoItemFilter(TabPrecoItemAdapter2 adapter) {
        this.adapter = adapter;
    }

    /** For callers that write adapter.new TabPrecoItemFilter(). */
    public TabPrecoItemFilter() {
        this(TabPrecoItemAdapter2.this);
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((Product)resultValue).description;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();
        // With no text the results stay empty, and publishResults then clears the adapter.
        if (constraint == null) {
            return results;
        }
        String query = constraint.toString();
        // Stored before escaping, so highlighting matches what the user typed.
        adapter.query = query;

        String where = "";
        query = app.common.CommonUtils.escapeSql(query);
        // Spaces become SQL wildcards, so "pao frances" turns into like '%pao%frances%' and
        // matches both words in that order with anything between.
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
        // The where text opens with and, so it has to follow the ifnull(p.ativo, 'S') condition. A
        // product counts as active unless ativo is exactly 'N', and a null ativo counts as active.
        sql = AppHelpers.concatFive(sql, " select\n",
            "\tite.idtabprecoitem \n",
            " from\n",
            "\t tabprecos_itens ite \n"
        );
        sql = AppHelpers.concatFive(sql, "\t join produtos p on p.idmaterial = ite.idmaterial \n",
            " where\n",
            " ifnull(p.ativo, 'S') <> 'N'\n"
            ,where
        )
        .concat("order by p.ds_mat");

        DatabaseHelper dbh = DatabaseHelper.getInstance(adapter.context);
        // The statement selects only idtabprecoitem values, ordered by description;
        // listTabPrecoItens runs it and returns the items.
        ArrayList<PriceTableItem> itens = dbh.listTabPrecoItens(sql);
        results.values = itens;
        results.count = itens.size();
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Clearing first means null results leave the list empty rather than keeping old rows.
        adapter.clear();
        if (results.values != null) {
            adapter.addAll((List<PriceTableItem>) results.values);
        }

    }
}
}
