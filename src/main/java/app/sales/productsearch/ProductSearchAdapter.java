package app.sales.productsearch;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.ui2.GalleryDialog;
import app.sales.db.Attachment;
import app.sales.db.OrderItem3;
import app.sales.db.Prefs;
import app.sales.db.ProductSnapshot;
import app.listener.TransmitProgressListener;
import app.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Lists product search results for an order screen. getCount, getItem and getView read only
 * `items`, which ProductSearchFilter.publishResults replaces after each search.
 */
public class ProductSearchAdapter extends ArrayAdapter implements Filterable {

    public final Activity activity;
    public final LayoutInflater inflater;
    public final FilterProvider searchSource;
    public final TransmitProgressListener quantityListener;
    public boolean highlightNegative;

    public int stockDecimals = 2;
    public int priceDecimals = 2;

    public final int colorWhite = AppUtils.getColorCompat(android.R.color.white);
    public final int colorHint = AppUtils.getColorCompat(R.color.hint_color);
    public final int colorBlueLink = AppUtils.getColorCompat(R.color.color_blue_link);
    public String likeMode = "";

    public String searchText;
    public List<ProductSnapshot> items = null;

    public final Map<Long, OrderItem3> priceTableItems;
    public final long companyId;


    public final int searchLimit;

    public ProductSearchAdapter(Context context, List<ProductSnapshot> objects, FilterProvider searchSource, TransmitProgressListener quantityListener, boolean highlightNegative, int stockDecimals, int priceDecimals, Map<Long, OrderItem3> priceTableItems, long companyId) {
        super(context, 0, (List) null);
        // The context must be an Activity or this cast throws. The same activity opens the gallery
        // dialog and gets the DatabaseHelper in the filter.
        this.activity = (Activity) context;
        this.searchSource = searchSource;
        this.quantityListener = quantityListener;
        this.highlightNegative = highlightNegative;
        this.stockDecimals = stockDecimals;
        this.priceDecimals = priceDecimals;
        this.priceTableItems = priceTableItems;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Read once per adapter. The filter treats "2" as match-anywhere and every other value as
        // prefix match.
        this.likeMode = AppUtils.getProductSearchTypeSetting();
        this.companyId = companyId;

        // Read once at construction and used as the SQL LIMIT for searches outside orders, so
        // changing the preference takes effect only with a new adapter. The default is 200 rows.
        searchLimit = Prefs.getIntDefault("limitar_busca_produtos_venda", 200);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, but every filter writes to the same fields of this
        // adapter.
        return new ProductSearchFilter(this);
    }

    /**
     * Returns zero until the first search result is published.
     */
    @Override
    public int getCount() {
        int count = 0;

        if (this.items != null) {
            count = this.items.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        ProductSnapshot item = null;

        if (this.items != null) {
            item = (ProductSnapshot) this.items.get(position);
        }

        return item;
    }

    public static class ViewHolder {
        public TextView reference,
                description,
                secondLine,
                price,
                unitId,
                brand,
                stock,
                unitQuantity,
                unitPrice,
                turnover,
                lastQuantity,
                lastPrice,
                quantityText;
        public ImageView image, addButton, removeButton;
        public View actionsPanel,
                quantitiesPanel,
                turnoverPanel,
                imageContainer,
                alreadyBoughtPanel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductSearchAdapter.ViewHolder holder;

        // A null entry in the list gets the recycled view back unchanged, without binding.
        final ProductSnapshot currentListItem = this.items != null ?
                (ProductSnapshot) this.items.get(position) :
                null;

        if (currentListItem == null) {
            return convertView;
        }

        // The holder stored in the tag saves the findViewById lookups when Android recycles a row.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.dlg_produtos2, parent, false);

            holder = new ProductSearchAdapter.ViewHolder();

            holder.reference = ((TextView) convertView.findViewById(R.id.search_item_referenc));
            holder.description = ((TextView) convertView.findViewById(R.id.search_item_ds_mat));
            holder.secondLine = ((TextView) convertView.findViewById(R.id.search_item_linha2));
            holder.price = ((TextView) convertView.findViewById(R.id.search_item_preco_venda));
            holder.brand = ((TextView) convertView.findViewById(R.id.search_item_marca));
            holder.unitId = ((TextView) convertView.findViewById(R.id.search_item_idum));
            holder.stock = ((TextView) convertView.findViewById(R.id.search_item_estoque_real));
            holder.unitQuantity = ((TextView) convertView.findViewById(R.id.search_item_qtde_unid));
            holder.unitPrice = ((TextView) convertView.findViewById(R.id.search_item_preco_unid));
            holder.image = ((ImageView) convertView.findViewById(R.id.search_item_img_mat));
            holder.imageContainer = convertView.findViewById(R.id.ll_search_produto_imagem);

            holder.actionsPanel = convertView.findViewById(R.id.llpnlactions);
            holder.quantitiesPanel = convertView.findViewById(R.id.llpnlQtdes);
            holder.turnoverPanel = convertView.findViewById(R.id.llpnlgiro);
            holder.alreadyBoughtPanel = convertView.findViewById(R.id.ll_mark_ja_comprado);

            holder.turnover = ((TextView) convertView.findViewById(R.id.search_item_giro));
            holder.lastQuantity = ((TextView) convertView.findViewById(R.id.search_item_ult_qtde));
            holder.lastPrice = ((TextView) convertView.findViewById(R.id.search_item_ult_preco_venda));
            holder.quantityText = ((TextView) convertView.findViewById(R.id.txt_qtde_item));

            holder.addButton = ((ImageView) convertView.findViewById(R.id.btn_add_qtde));
            holder.removeButton = ((ImageView) convertView.findViewById(R.id.btn_remove_qtde));

            convertView.setTag(holder);
        } else {
            holder = (ProductSearchAdapter.ViewHolder) convertView.getTag();
        }

        holder.reference.setText(currentListItem.description);

        // The search text is highlighted only in DS_MAT search mode. Other modes show the code
        // plain.
        if (AppUtils.productSearchType == AppUtils.ProductSearchType.DS_MAT) {
            holder.description.setText(AppUtils.highlightText(currentListItem.code, searchText));
        } else {
            holder.description.setText(currentListItem.code);
        }


        holder.secondLine.setText(currentListItem.supplierReference);
        holder.price.setText(AppUtils.formatNumber(currentListItem.salePrice, priceDecimals));
        holder.unitId.setText(currentListItem.unitId);
        holder.brand.setText(currentListItem.brand);
        holder.stock.setText(AppUtils.formatNumber(currentListItem.realStock, stockDecimals));
        // Zero stock gets the negative border as well, not only values below zero.
        if (this.highlightNegative && currentListItem.realStock <= 0) {
            holder.stock.setBackgroundResource(R.drawable.border_ui_estoque_negativo);
        } else {
            holder.stock.setBackgroundResource(android.R.color.transparent);
        }


        // Hidden first because a recycled row may still be visible from a previous product that
        // had an image.
        holder.imageContainer.setVisibility(View.GONE);

        // A positive timestamp identifies the thumbnail file. Rows with zero or less keep the
        // image container hidden.
        if (currentListItem.timestamp > 0) {
            holder.imageContainer.setVisibility(View.VISIBLE);

            File file = new File(Attachment.thumbnailPathFor(currentListItem.timestamp));
            RequestCreator imgRequest = Picasso.get().load(file);
            imgRequest.placeholder(android.R.drawable.ic_menu_camera);
            imgRequest.into(holder.image, null);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryDialog dlgGallery = new GalleryDialog(activity);
                    dlgGallery.loadItems(currentListItem.id);
                    dlgGallery.show();
                }
            });
        }

        // The map is keyed by product id. With no entry the row shows quantity 0 and a white
        // panel. With an entry the panel uses the hint color, even at quantity 0.
        final OrderItem3 orderItem = this.priceTableItems.get(currentListItem.id);

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first add of an already bought product uses the last bought quantity
                boolean fillSourceQty = currentListItem.hasSource() && currentListItem.source.quantity > 0 && (orderItem == null || orderItem.quantity == 0);
                // The first argument is the amount and the second is the direction. Example: last
                // bought quantity 5 and nothing in the order gives (5, 1, product). Any later add
                // gives (1, 1, product).
                quantityListener.onProgressUpdate(fillSourceQty ? currentListItem.hasSource() ? currentListItem.source.quantity : 0 : 1, 1, currentListItem);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal always steps down by one unit.
                quantityListener.onProgressUpdate(1, -1, currentListItem);
            }
        });

        // The "0.##" pattern gives 2.5 as "2.5" and 3.0 as "3".
        holder.quantityText.setText(AppUtils.formatWithPattern((orderItem == null ? 0.0 : orderItem.quantity), "0.##"));
        holder.actionsPanel.setBackgroundColor((orderItem == null ? colorWhite : colorHint));

        holder.quantitiesPanel.setVisibility((currentListItem.height > 0 || currentListItem.volume > 0) ? View.VISIBLE : View.GONE);
        holder.unitQuantity.setText(AppUtils.formatWithPattern(currentListItem.volume, "0.##"));
        holder.unitPrice.setText(AppUtils.formatDecimal(currentListItem.height));

        holder.alreadyBoughtPanel.setVisibility(currentListItem.hasSource() ? View.VISIBLE : View.GONE);
        holder.alreadyBoughtPanel.setBackgroundColor(currentListItem.hasSource() ? colorBlueLink : colorWhite);

        // netWeight and grossWeight are filled by ProductSearchFilter. netWeight holds the monthly
        // average quantity sold and grossWeight the net unit price of the last order item, so this
        // panel only appears when that order item exists.
        holder.turnoverPanel.setVisibility(!currentListItem.hasSource() ? View.GONE : View.VISIBLE);
        holder.turnover.setText(AppUtils.formatWithPattern(currentListItem.netWeight, "0.###"));
        holder.lastQuantity.setText(AppUtils.formatWithPattern(currentListItem.hasSource() ? currentListItem.source.quantity : 0, "0.###"));
        holder.lastPrice.setText(AppUtils.formatWithPattern(currentListItem.grossWeight, "0.00"));
        // Plain double comparison. A last price below the current sale price gets the negative
        // border, a higher one the positive border, and an exact tie stays transparent.
        if (currentListItem.grossWeight < currentListItem.salePrice) {
            holder.lastPrice.setBackgroundResource(R.drawable.border_ui_flex_negativo);
        } else if (currentListItem.grossWeight > currentListItem.salePrice) {
            holder.lastPrice.setBackgroundResource(R.drawable.border_ui_flex_positivo);
        } else {
            holder.lastPrice.setBackgroundResource(android.R.color.transparent);
        }

        return convertView;
    }
}
