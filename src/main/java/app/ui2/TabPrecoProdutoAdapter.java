/*
 * Lists products with prices computed for one price table: code, highlighted description and
 * computed unit price. The sale price and the difference can also be shown. The adapter holds the
 * table and the price decimals that TabPrecoProdutoFilter reads for its query, and it receives the
 * rows that filter loads. Rows are inflated once, their views are cached in a holder kept as the
 * tag, and they are rebound on every call.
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

import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.util.AppUtils;
import app.util.DecimalMath;

public class TabPrecoProdutoAdapter extends ArrayAdapter<PriceTableItem> {

    public static class TabPrecoProdutoViewHolder {
        public TextView codigoProduto;
        public TextView descricao;
        public TextView precoVenda;
        public TextView diferenca;
        public TextView valorUnitario;
        public ImageView integradoWeb;
        public ImageView integradoSite;
    }

    public final Context context;
    /**
     * Source of the adjustment percent (discount) and the user id (webId) bound into the filter's
     * query.
     */
    public final PriceTable tabpreco;
    public final LayoutInflater inflater;
    /**
     * Number of decimals the computed unit price is rounded to, read once at construction.
     */
    public int digits = 0;
    public boolean showPrices = false;
    /**
     * Raw text of the last search, highlighted in descriptions.
     */
    public String query = "";

    public TabPrecoProdutoAdapter(Context context, PriceTable tabpreco) {
        super(context, 0);
        this.context = context;
        this.tabpreco = tabpreco;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.digits = AppUtils.getPriceDecimals();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a fresh filter bound to this adapter.
        return new TabPrecoProdutoFilter();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        PriceTableItem item = getItem(position);
        if (item == null) {
            return rowView;
        }
        getItemViewType(position);
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_tabpreco_produto, parent, false);

            TabPrecoProdutoViewHolder viewHolder = new TabPrecoProdutoViewHolder();
            viewHolder.codigoProduto = (TextView) rowView.findViewById(R.id.txt_tabpreco_prod_cod_produto);
            viewHolder.descricao = (TextView) rowView.findViewById(R.id.txt_tabpreco_prod_ds_mat);
            viewHolder.precoVenda = (TextView) rowView.findViewById(R.id.txt_tabpreco_prod_preco_venda);
            viewHolder.diferenca = (TextView) rowView.findViewById(R.id.txt_tabpreco_prod_dif);
            viewHolder.valorUnitario = (TextView) rowView.findViewById(R.id.txt_tabpreco_prod_vlr_unit);
            viewHolder.integradoWeb = (ImageView) rowView.findViewById(R.id.img_integrado_web);
            viewHolder.integradoSite = (ImageView) rowView.findViewById(R.id.img_integrado_site);
            rowView.setTag(viewHolder);
        }

        TabPrecoProdutoViewHolder holder = (TabPrecoProdutoViewHolder) rowView.getTag();
        // Cleared first so a recycled row shows blanks rather than another product's text when
        // this item has no product.
        holder.codigoProduto.setText("");
        holder.descricao.setText("");
        if (item.product != null) {
            holder.codigoProduto.setText(item.product.reference);
            holder.descricao.setText(AppUtils.highlightText(item.product.description, query));
            holder.precoVenda.setText(AppUtils.formatWithPattern(item.product.salePrice, "#,###,##0.00##"));
            holder.precoVenda.setVisibility(showPrices ? View.VISIBLE : View.GONE);
            // The difference is unitPrice minus the sale price: with a sale price of 100 and a 10
            // percent table, a unit price of 110 gives 10.00. The pattern gives two to four
            // decimals.
            holder.diferenca.setText(AppUtils.formatWithPattern(DecimalMath.subtract(item.unitPrice, item.product.salePrice), "#,###,##0.00##"));
            holder.diferenca.setVisibility(showPrices ? View.VISIBLE : View.GONE);
        }
        holder.valorUnitario.setText(AppUtils.formatWithPattern(item.unitPrice, "#,###,##0.00##"));
        if (item.product != null) {
            holder.integradoWeb.setVisibility(item.product.getLocationVisibility());
            holder.integradoSite.setVisibility(item.product.getWebVisibility());
        }
        return rowView;
    }

    /** The filter as an inner class, for callers that write adapter.new TabPrecoProdutoFilter(). */
    public class TabPrecoProdutoFilter extends app.ui2.TabPrecoProdutoFilter {
        public TabPrecoProdutoFilter() {
            // Hands the enclosing adapter to the top-level filter, so both ways of creating the
            // filter behave the same.
            super(TabPrecoProdutoAdapter.this);
        }
    }
}
