/*
 * Lists products for a stock or NF-e document and lets the user step each one's picked quantity up
 * or down. The adapter keeps its own `items` list and does not use the ArrayAdapter's internal
 * list, so it overrides count and item lookup. ProductSearchFilter queries the database on the
 * filter's worker thread, stores the trimmed text in `searchText` and swaps in a new `items` list
 * on the UI thread. getView then reads `searchText` for highlighting and reads the shared
 * `selectedItems` map for the picked quantity. The dialog's listener owns the actual quantity
 * change.
 */
package app.dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.TransmitProgressListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem2;
import app.sales.db.Product;
import app.sales.db.ProductSnapshot;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Product search list of DocumentProductDialog (stock documents and NF-e entries). Each row shows
 * the product with the quantity already picked for the document (selectedItems, keyed by product
 * id) and +/- buttons that report a one-unit step to the dialog's TransmitProgressListener.
 */
public class DocumentSearchAdapter extends ArrayAdapter<ProductSnapshot> {

    /**
     * Shared with the filter, which needs it for the database helper and the logged user id.
     */
    public final Activity activity;
    public final LayoutInflater inflater;
    public final int stockDecimals;
    public final int priceDecimals;
    /**
     * Owned by the dialog and read on every bind, so a change there shows up on the next redraw.
     */
    public final Map<Long, OrderItem2> selectedItems;
    public final TransmitProgressListener quantityListener;
    public final int colorWhite = AppUtils.getColorCompat(android.R.color.white);
    public final int colorHint = AppUtils.getColorCompat(R.color.hint_color);
    /**
     * Last trimmed search text. The filter writes it and getView uses it to highlight matches.
     */
    public String searchText = "";
    public List<ProductSnapshot> items = new ArrayList<>();

    public DocumentSearchAdapter(Activity activity, List<ProductSnapshot> objects, int stockDecimals, int priceDecimals, Map<Long, OrderItem2> selectedItems, TransmitProgressListener quantityListener) {
        // Resource 0 is passed because getView inflates its own layout.
        super(activity, 0);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.stockDecimals = stockDecimals;
        this.priceDecimals = priceDecimals;
        this.selectedItems = selectedItems;
        this.quantityListener = quantityListener;
        // A null list keeps the empty list, so getCount gives 0 instead of failing.
        if (objects != null) {
            this.items = objects;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ProductSnapshot getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call. Its state lives in the adapter fields, so nothing is
        // lost.
        return new ProductSearchFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductSnapshot product = getItem(position);
        // With no product at the position, the recycled view, which may be null, is returned
        // untouched.
        if (product == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dlg_produtos2, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.search_item_referenc)).setText(product.reference);
        TextView description = (TextView) convertView.findViewById(R.id.search_item_ds_mat);
        // The match is highlighted only in the DS_MAT search mode. The other modes search other
        // columns, so the shown code would not contain the text.
        if (AppUtils.productSearchType == AppUtils.ProductSearchType.DS_MAT) {
            description.setText(AppUtils.highlightText(product.code, searchText));
        } else {
            description.setText(product.code);
        }
        ((TextView) convertView.findViewById(R.id.search_item_linha2)).setText(product.supplierReference);
        ((TextView) convertView.findViewById(R.id.search_item_preco_venda)).setText(AppUtils.formatNumber(product.salePrice, priceDecimals));
        ((TextView) convertView.findViewById(R.id.search_item_idum)).setText(product.unitId);
        ((TextView) convertView.findViewById(R.id.search_item_marca)).setText(product.brand);
        ((TextView) convertView.findViewById(R.id.search_item_estoque_real)).setText(AppUtils.formatNumber(product.realStock, stockDecimals));

        // Panels of the order search (image, units, turnover, already bought) are not used here.
        convertView.findViewById(R.id.ll_search_produto_imagem).setVisibility(View.GONE);
        // These panels are hidden on every bind, because a recycled view may come from another
        // layout use.
        convertView.findViewById(R.id.llpnlQtdes).setVisibility(View.GONE);
        convertView.findViewById(R.id.llpnlgiro).setVisibility(View.GONE);
        convertView.findViewById(R.id.ll_mark_ja_comprado).setVisibility(View.GONE);

        // A product with no entry in the map has no pick. It shows 0 with a white action bar,
        // while a picked one gets the hint colour.
        OrderItem2 picked = selectedItems.get(product.id);
        ((TextView) convertView.findViewById(R.id.txt_qtde_item)).setText(AppUtils.formatWithPattern(picked == null ? 0.0 : picked.quantity, "0.##"));
        convertView.findViewById(R.id.llpnlactions).setBackgroundColor(picked == null ? colorWhite : colorHint);

        ((ImageView) convertView.findViewById(R.id.btn_add_qtde)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners are set again on every bind because rows are recycled, and each
                // must hold the product now shown. The last argument is the product and the second
                // is the step, +1 here.
                if (quantityListener != null) quantityListener.onProgressUpdate(1, 1, product);
            }
        });
        ((ImageView) convertView.findViewById(R.id.btn_remove_qtde)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantityListener != null) quantityListener.onProgressUpdate(1, -1, product);
            }
        });
        return convertView;
    }

    /**
     * Searches the active products of the logged user by the column of AppUtils.productSearchType
     * (description or barcode, supplier reference, product code), at most 200 rows.
     */
    public class ProductSearchFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A chosen result becomes the product code in the text field.
            return ((ProductSnapshot) resultValue).code;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            String text = constraint == null ? "" : constraint.toString().trim();
            // The text is stored before the query so that the highlight matches exactly what was
            // searched.
            searchText = text;
            // Spaces become wildcards, so "blue pen" turns into "%blue%pen%" and finds the words
            // in that order with anything between them.
            String like = "%" + text.replace(" ", "%") + "%";

            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            String userId = String.valueOf(AppUtils.getLoggedUserId(activity));
            String sql;
            String[] args;
            switch (AppUtils.productSearchType) {
                case REF_FORN:
                    // A null `ativo` counts as active. Every mode is limited to the logged user's
                    // rows and to 200 results.
                    sql = "select idmaterial from produtos where idusuario = ? and ifnull(ativo, 'S') = 'S' and referencia_forn like ? order by referencia_forn limit 200";
                    args = new String[]{userId, like};
                    break;
                case REFERENCIA:
                    sql = "select idmaterial from produtos where idusuario = ? and ifnull(ativo, 'S') = 'S' and referencia like ? order by referencia limit 200";
                    args = new String[]{userId, like};
                    break;
                default:
                    // Besides the description match, the trimmed text is compared exactly against
                    // the barcode, so a scanned code finds its product.
                    sql = "select idmaterial from produtos where idusuario = ? and ifnull(ativo, 'S') = 'S' and (ds_mat like ? or cod_barras = ?) order by ds_mat limit 200";
                    args = new String[]{userId, like, text};
                    break;
            }

            List<ProductSnapshot> found = new ArrayList<>();
            Cursor cursor = db.getReadableDatabase().rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    // Only ids come from the query. Each product is then loaded in full, and an id
                    // that no longer loads is skipped.
                    Product product = db.getProduct(cursor.getLong(0));
                    if (product == null) continue;
                    ProductSnapshot snapshot = new ProductSnapshot();
                    snapshot.copyFrom(product);
                    // The description is set after copyFrom, so the snapshot always carries the
                    // product's description.
                    snapshot.description = product.description;
                    found.add(snapshot);
                }
            } finally {
                // The cursor is closed in finally, so it is released even when loading a product
                // throws.
                cursor.close();
            }
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the list. Null values become an empty list, so
            // getCount keeps working.
            items = results.values == null ? new ArrayList<ProductSnapshot>() : (List<ProductSnapshot>) results.values;
            notifyDataSetChanged();
        }
    }
}
