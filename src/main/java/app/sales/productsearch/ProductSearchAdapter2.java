package app.sales.productsearch;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.TransmitProgressListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem2;
import app.sales.db.ProductSnapshot;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Product search of the document dialog (DocumentProductDialog): rows of products with the
 * quantity already picked for the document and +/- buttons. The buttons report a step of 1 and
 * the direction (1 / -1) to the quantity listener; the picked quantities live in selectedItems,
 * keyed by product id.
 */
public class ProductSearchAdapter2 extends ArrayAdapter<ProductSnapshot> implements Filterable {

    public final Context context;
    public final LayoutInflater inflater;
    public final int stockDecimals;
    public final int priceDecimals;
    public final Map<Long, OrderItem2> selectedItems;
    public final TransmitProgressListener quantityListener;
    public final int colorWhite = AppUtils.getColorCompat(android.R.color.white);
    public final int colorHint = AppUtils.getColorCompat(R.color.hint_color);
    public String searchText;
    public List<ProductSnapshot> items = new ArrayList<>();

    public ProductSearchAdapter2(Context context, List<ProductSnapshot> objects, int stockDecimals, int priceDecimals, Map<Long, OrderItem2> selectedItems, TransmitProgressListener quantityListener) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stockDecimals = stockDecimals;
        this.priceDecimals = priceDecimals;
        this.selectedItems = selectedItems;
        this.quantityListener = quantityListener;
        if (objects != null) {
            this.items = objects;
        }
    }

    @Override
    public Filter getFilter() {
        return new ProductSearchFilter();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductSnapshot getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    public static class ViewHolder {
        public TextView reference, description, secondLine, price, brand, unitId, stock, quantityText;
        public ImageView addButton, removeButton;
        public View actionsPanel, imageContainer, quantitiesPanel, turnoverPanel, alreadyBoughtPanel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductSnapshot item = items.get(position);
        if (item == null) {
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dlg_produtos2, parent, false);
            holder = new ViewHolder();
            holder.reference = (TextView) convertView.findViewById(R.id.search_item_referenc);
            holder.description = (TextView) convertView.findViewById(R.id.search_item_ds_mat);
            holder.secondLine = (TextView) convertView.findViewById(R.id.search_item_linha2);
            holder.price = (TextView) convertView.findViewById(R.id.search_item_preco_venda);
            holder.brand = (TextView) convertView.findViewById(R.id.search_item_marca);
            holder.unitId = (TextView) convertView.findViewById(R.id.search_item_idum);
            holder.stock = (TextView) convertView.findViewById(R.id.search_item_estoque_real);
            holder.quantityText = (TextView) convertView.findViewById(R.id.txt_qtde_item);
            holder.addButton = (ImageView) convertView.findViewById(R.id.btn_add_qtde);
            holder.removeButton = (ImageView) convertView.findViewById(R.id.btn_remove_qtde);
            holder.actionsPanel = convertView.findViewById(R.id.llpnlactions);
            holder.imageContainer = convertView.findViewById(R.id.ll_search_produto_imagem);
            holder.quantitiesPanel = convertView.findViewById(R.id.llpnlQtdes);
            holder.turnoverPanel = convertView.findViewById(R.id.llpnlgiro);
            holder.alreadyBoughtPanel = convertView.findViewById(R.id.ll_mark_ja_comprado);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.reference.setText(item.reference);
        holder.description.setText(AppUtils.productSearchType == AppUtils.ProductSearchType.DS_MAT
                ? AppUtils.highlightText(item.description, searchText) : item.description);
        holder.secondLine.setText(item.supplierReference);
        holder.price.setText(AppUtils.formatNumber(item.salePrice, priceDecimals));
        holder.brand.setText(item.brand);
        holder.unitId.setText(item.unitId);
        holder.stock.setText(AppUtils.formatNumber(item.realStock, stockDecimals));
        // Purchase history panels belong to the order search; a document row shows none of them.
        holder.imageContainer.setVisibility(View.GONE);
        holder.quantitiesPanel.setVisibility(View.GONE);
        holder.turnoverPanel.setVisibility(View.GONE);
        holder.alreadyBoughtPanel.setVisibility(View.GONE);

        OrderItem2 picked = selectedItems == null ? null : selectedItems.get(item.id);
        holder.quantityText.setText(AppUtils.formatWithPattern(picked == null ? 0.0 : picked.quantity, "0.##"));
        holder.actionsPanel.setBackgroundColor(picked == null ? colorWhite : colorHint);

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantityListener != null) quantityListener.onProgressUpdate(1, 1, item);
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantityListener != null) quantityListener.onProgressUpdate(1, -1, item);
            }
        });
        return convertView;
    }

    /**
     * Searches the current user's active products by the column chosen in
     * AppUtils.productSearchType (description or barcode, supplier reference, reference).
     */
    public class ProductSearchFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((ProductSnapshot) resultValue).description;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            String text = constraint == null ? "" : constraint.toString().trim();
            searchText = text;
            String like = "%" + text.replace(" ", "%") + "%";

            String where;
            String order;
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(AppUtils.getLastId(context)));
            switch (AppUtils.productSearchType) {
                case REF_FORN:
                    where = " and p.referencia_forn like ?";
                    order = "p.referencia_forn";
                    args.add(like);
                    break;
                case REFERENCIA:
                    where = " and p.referencia like ?";
                    order = "p.referencia";
                    args.add(like);
                    break;
                default:
                    where = " and (p.ds_mat like ? or p.ds_mat_busca like ? or p.cod_barras = ?)";
                    order = "p.ds_mat";
                    args.add(like);
                    args.add(like);
                    args.add(text);
                    break;
            }
            String sql = "select p.idmaterial, p.referencia, p.ds_mat, p.preco_venda, p.estoque_real, p.referencia_forn, p.idum,"
                    + " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca"
                    + " from produtos p left join marcas m on p.idmarca = m.idmarca"
                    + " where p.idusuario = ? and ifnull(p.ativo, 'S') = 'S'" + where
                    + " order by " + order + " limit 200";

            ArrayList<ProductSnapshot> list = new ArrayList<>();
            Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
                    .rawQuery(sql, args.toArray(new String[0]));
            try {
                while (cursor.moveToNext()) {
                    ProductSnapshot p = new ProductSnapshot();
                    p.id = cursor.getLong(0);
                    p.reference = text(cursor, 1);
                    p.description = text(cursor, 2);
                    p.salePrice = cursor.getDouble(3);
                    p.stock = cursor.getDouble(4);
                    p.realStock = p.stock;
                    p.supplierReference = text(cursor, 5);
                    p.unitId = text(cursor, 6);
                    p.brand = text(cursor, 7);
                    list.add(p);
                }
            } finally {
                cursor.close();
            }
            results.values = list;
            results.count = list.size();
            return results;
        }

        private String text(Cursor cursor, int column) {
            String value = cursor.getString(column);
            return value == null ? "" : value;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                items = (List<ProductSnapshot>) results.values;
            }
            notifyDataSetChanged();
        }
    }
}
