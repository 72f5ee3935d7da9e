/*
 * Shows products in a searchable dropdown list and rebuilds that list from the local SQLite
 * product tables each time the typed constraint changes. ProductSearchFilter.performFiltering
 * reads the adapter's search settings and the filter parameters, builds one SQL query from them,
 * and runs it. It then adds to each product its average monthly sold quantity and the net unit
 * price of its matching order item. publishResults stores the list in the adapter's items field
 * and refreshes the list. getView renders each row from items, using searchText for highlighting
 * and priceTableItems for the quantity picked so far, and forwards add and remove clicks to the
 * quantity listener.
 */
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

import app.common.CommonUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.database.Cursor;
import android.text.format.DateFormat;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTable;
import app.util.DecimalMath;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rows are kept in items rather than in ArrayAdapter's own storage, which is given a null list, so
 * the count, item lookup and row views all come from the last list the filter published.
 */
public class ProductSearchAdapter extends ArrayAdapter implements Filterable {

    public final Activity activity;
    public final LayoutInflater inflater;
    /**
     * Asked once per search for the user id, price table id, brand id and whether to search past
     * order items instead of the whole catalogue.
     */
    public final FilterProvider searchSource;
    /**
     * Receives add and remove clicks as (amount, sign, product); when null, both buttons do
     * nothing.
     */
    public final TransmitProgressListener quantityListener;
    /**
     * When true, a row whose stock is zero or less gets a warning border.
     */
    public boolean highlightNegative;

    public int stockDecimals = 2;
    /**
     * Used both to format the displayed price and as the rounding scale inside the SQL that
     * derives prices from a price table with a pending action.
     */
    public int priceDecimals = 2;

    public final int colorWhite = AppUtils.getColorCompat(android.R.color.white);
    public final int colorHint = AppUtils.getColorCompat(R.color.hint_color);
    public final int colorBlueLink = AppUtils.getColorCompat(R.color.color_blue_link);
    /**
     * A value of "2" makes both search patterns match anywhere in the column; any other value
     * matches only from the start of the column.
     */
    public String likeMode = "";

    /**
     * Written by the filter before it queries and read by getView to highlight the typed text
     * inside the product code.
     */
    public String searchText;
    /**
     * Stays null until the first published search, so getCount returns 0 and getItem returns null
     * until then.
     */
    public List<ProductSnapshot> items = null;

    /**
     * Keyed by product id; a product with an entry here shows its picked quantity and a tinted
     * action panel.
     */
    public final Map<Long, OrderItem3> priceTableItems;
    /**
     * Restricts the order-history search, the sold-quantity totals and the order item lookup to
     * this company.
     */
    public final long companyId;


    /**
     * Row cap for the catalogue search only; the order-history search applies no limit. Defaults
     * to 200 when the preference is not set.
     */
    public final int searchLimit;

    public ProductSearchAdapter(Context context, List<ProductSnapshot> objects, FilterProvider searchSource, TransmitProgressListener quantityListener, boolean highlightNegative, int stockDecimals, int priceDecimals, Map<Long, OrderItem3> priceTableItems, long companyId) {
        super(context, 0, (List) null);
        // The context must be an Activity or this cast throws ClassCastException; it is kept for
        // opening the gallery dialog and for getting the database helper.
        this.activity = (Activity) context;
        this.searchSource = searchSource;
        this.quantityListener = quantityListener;
        this.highlightNegative = highlightNegative;
        this.stockDecimals = stockDecimals;
        this.priceDecimals = priceDecimals;
        this.priceTableItems = priceTableItems;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Read once here, so a later change to the setting only affects adapters built afterwards.
        this.likeMode = AppUtils.getProductSearchTypeSetting();
        this.companyId = companyId;

        searchLimit = Prefs.getIntDefault("limitar_busca_produtos_venda", 200);
    }

    /**
     * Order screen search (autocomplete): no add/remove buttons, no items picked yet and no
     * customer filter.
     */
    public ProductSearchAdapter(Context context, List<ProductSnapshot> objects, FilterProvider searchSource, boolean highlightNegative, int stockDecimals, int priceDecimals) {
        // With a null listener the add and remove buttons return at once, and with the empty map
        // every row shows quantity 0 on a white panel.
        this(context, objects, searchSource, null, highlightNegative, stockDecimals, priceDecimals, new HashMap<Long, OrderItem3>(), 0);
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter bound to this adapter; the filter keeps no search state
        // of its own and writes its results into the adapter.
        return new ProductSearchFilter(this);
    }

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

    /**
     * Caches the child views of one inflated row so that a recycled row can be re-bound without
     * repeating findViewById.
     */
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

        final ProductSnapshot currentListItem = this.items != null ?
                (ProductSnapshot) this.items.get(position) :
                null;

        // When items is null there is nothing to bind, and the recycled view is handed back
        // unchanged.
        if (currentListItem == null) {
            return convertView;
        }

        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder stored in its tag, so every view below must be set again for each position.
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

        // The reference view shows the description, and the description view shows the code, which
        // gets the search text highlighted only in DS_MAT search mode.
        holder.reference.setText(currentListItem.description);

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
        // Example: with highlightNegative on, realStock 0 or -3 gets the negative border and 0.5
        // does not; the else branch clears a border left over from a recycled row.
        if (this.highlightNegative && currentListItem.realStock <= 0) {
            holder.stock.setBackgroundResource(R.drawable.border_ui_estoque_negativo);
        } else {
            holder.stock.setBackgroundResource(android.R.color.transparent);
        }


        // Hidden first because a recycled row may come from a product that had an image; the
        // timestamp also identifies the thumbnail file, so only a positive value shows the image.
        holder.imageContainer.setVisibility(View.GONE);

        if (currentListItem.timestamp > 0) {
            holder.imageContainer.setVisibility(View.VISIBLE);

            File file = new File(Attachment.thumbnailPathFor(currentListItem.timestamp));
            // Picasso loads the thumbnail file asynchronously and shows the camera icon until it
            // arrives.
            RequestCreator imgRequest = Picasso.get().load(file);
            imgRequest.placeholder(android.R.drawable.ic_menu_camera);
            imgRequest.into(holder.image, null);

            // Tapping the thumbnail opens the gallery dialog loaded for this product's id.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryDialog dlgGallery = new GalleryDialog(activity);
                    dlgGallery.loadItems(currentListItem.id);
                    dlgGallery.show();
                }
            });
        }

        // A null result means the product has not been added to the order yet.
        final OrderItem3 orderItem = this.priceTableItems.get(currentListItem.id);

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first add of an already bought product uses the last bought quantity
                if (quantityListener == null) return;
                // Example: last bought quantity 12 and no order item, or one with quantity 0,
                // calls onProgressUpdate(12, 1, product); once the order holds 3 of it, each tap
                // calls onProgressUpdate(1, 1, product).
                boolean fillSourceQty = currentListItem.hasSource() && currentListItem.source.quantity > 0 && (orderItem == null || orderItem.quantity == 0);
                quantityListener.onProgressUpdate(fillSourceQty ? currentListItem.hasSource() ? currentListItem.source.quantity : 0 : 1, 1, currentListItem);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quantityListener == null) return;
                // Removal always steps by one unit, with -1 as the sign that tells the listener to
                // subtract.
                quantityListener.onProgressUpdate(1, -1, currentListItem);
            }
        });

        // A product with no order item shows "0"; the "0.##" pattern shows 2.5 as "2.5" and 3.0 as
        // "3".
        holder.quantityText.setText(AppUtils.formatWithPattern((orderItem == null ? 0.0 : orderItem.quantity), "0.##"));
        // The panel is tinted whenever the product has an order item, even one with quantity 0.
        holder.actionsPanel.setBackgroundColor((orderItem == null ? colorWhite : colorHint));

        // Shown when either value is positive; volume is written to the unit-quantity view and
        // height to the unit-price view.
        holder.quantitiesPanel.setVisibility((currentListItem.height > 0 || currentListItem.volume > 0) ? View.VISIBLE : View.GONE);
        holder.unitQuantity.setText(AppUtils.formatWithPattern(currentListItem.volume, "0.##"));
        holder.unitPrice.setText(AppUtils.formatDecimal(currentListItem.height));

        // The already-bought and turnover panels appear only for products the filter linked to an
        // order item through source.
        holder.alreadyBoughtPanel.setVisibility(currentListItem.hasSource() ? View.VISIBLE : View.GONE);
        holder.alreadyBoughtPanel.setBackgroundColor(currentListItem.hasSource() ? colorBlueLink : colorWhite);

        holder.turnoverPanel.setVisibility(!currentListItem.hasSource() ? View.GONE : View.VISIBLE);
        // netWeight holds the average monthly quantity sold, set by the filter; for example 45
        // units in the period shows "15".
        holder.turnover.setText(AppUtils.formatWithPattern(currentListItem.netWeight, "0.###"));
        holder.lastQuantity.setText(AppUtils.formatWithPattern(currentListItem.hasSource() ? currentListItem.source.quantity : 0, "0.###"));
        holder.lastPrice.setText(AppUtils.formatWithPattern(currentListItem.grossWeight, "0.00"));
        // grossWeight holds the net unit price of the linked order item. Example: 9.50 against a
        // sale price of 10.00 gets the negative border, 10.50 the positive one, and an equal price
        // clears any border from a recycled row.
        if (currentListItem.grossWeight < currentListItem.salePrice) {
            holder.lastPrice.setBackgroundResource(R.drawable.border_ui_flex_negativo);
        } else if (currentListItem.grossWeight > currentListItem.salePrice) {
            holder.lastPrice.setBackgroundResource(R.drawable.border_ui_flex_positivo);
        } else {
            holder.lastPrice.setBackgroundResource(android.R.color.transparent);
        }

        return convertView;
    }

/**
 * Declared inside the adapter, so the no-argument constructor can bind to the enclosing adapter.
 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread.
 */
public class ProductSearchFilter extends Filter {

    public ProductSearchFilter() {
        this(ProductSearchAdapter.this);
    }


    private final ProductSearchAdapter adapter;

    public ProductSearchFilter(ProductSearchAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; null becomes an
     * empty string.
     */
    private static String escapeLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // The dropdown puts this text into the input field when a suggestion is chosen, so picking
        // a row fills in the product code.
        return ((ProductSnapshot) resultValue).code;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        String likeArgumentDescription, likeArgumentReference;
        String sql = "";
        String whereClause;
        String orderClause;


        // Stored before querying so getView highlights the text the user typed. A null constraint
        // (the dropdown clearing its results) searches as empty.
        if (constraint == null) constraint = "";
        adapter.searchText = constraint.toString();

        String sContact = CommonUtils.escapeSql(constraint.toString());

        // Example: "red shoe" becomes "red%shoe", so the words match with anything between them;
        // an empty constraint becomes "%", which matches every row.
        sContact = sContact.replace(" ", "%");
        if (sContact.length() == 0) {
            sContact = "%";
        }

        // Accents are stripped only from the description pattern, which is matched against
        // ds_mat_busca; the reference pattern keeps them.
        likeArgumentDescription = CommonUtils.removeAccents(sContact, false);

        // Example: with likeMode "2", "red%shoe" becomes "%red%shoe%"; otherwise it becomes
        // "red%shoe%".
        likeArgumentReference = adapter.likeMode.equals("2") ?
                String.format("%%%s%%", sContact) :
                String.format("%s%%", sContact);

        likeArgumentDescription = adapter.likeMode.equals("2") ?
                String.format("%%%s%%", likeArgumentDescription) :
                String.format("%s%%", likeArgumentDescription);

        FilterParams filters = adapter.searchSource.getFilterParams();
        whereClause = sql;

        // Every query returns only the user's products, and a product whose ativo is null counts
        // as active.
        whereClause += (" p.idusuario = " + filters.userId);
        whereClause += (" and ifnull(p.ativo, 'S') = 'S' \n");
        String sortedColumn = "";


        // cases follow the declaration order of AppUtils.ProductSearchType
        switch (AppUtils.productSearchType.ordinal()) {
            case 0:
                sortedColumn = "ds_mat";
                // ds_mat is matched with the accented pattern and ds_mat_busca with the
                // accent-free one, while the barcode must equal the escaped text exactly, after
                // spaces have become %.
                whereClause += (String.format(" and ((p.%s like '%s') or (p.ds_mat_busca like '%s') or (p.cod_barras = '%s'))\n", "ds_mat", escapeLiteral(likeArgumentReference), escapeLiteral(likeArgumentDescription), escapeLiteral(sContact)));
                break;
            // This case and the next match only their one column; sortedColumn also sets the order
            // of the catalogue search.
            case 1:
                sortedColumn = "referencia_forn";
                whereClause += (String.format(" and (p.%s like '%s')\n", "referencia_forn", escapeLiteral(likeArgumentReference)));
                break;
            case 2:
                sortedColumn = "referencia";
                whereClause += (String.format(" and (p.%s like '%s')\n", "referencia", escapeLiteral(likeArgumentReference)));
                break;
        }

        final long tableId = filters.priceTableId;
        final long brandId = filters.brandId;

        String sWhereBrand = sql;
        String sWhereTabela = sql;


        // A brand id of 0 adds no brand condition.
        if (brandId != 0) {
            sWhereBrand += (String.format(Locale.US, " and p.idmarca = %d \n", brandId));
        }

        DatabaseHelper db = DatabaseHelper.getInstance(this.adapter.activity);
        // Searches only products that appear in this company's order items, one row per product
        // through the group by, ordered by vlr_lucro descending, with no row limit.
        if (filters.fromOrders) {
            String sWhereCompany = " and ped.idempresa = " + adapter.companyId;

            // Without a price table the product's own sale price is returned, and the table id is
            // reported as 0.
            if (tableId == 0) {
                sql += "select  ";
                sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat, p.preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";

                sql += (" from pedidos_itens ite");
                sql += (" join pedidos ped on ped.idpedido = ite.idpedido");
                sql += ((" join produtos p on p.idmaterial = ite.idmaterial"));
                sql += (" left join marcas m on p.idmarca = m.idmarca");

                sql += " where";

                sql += whereClause;
                sql += sWhereCompany;
                sql += sWhereBrand;
                sql += (" group by p.idmaterial");
                sql += (" order by ite.vlr_lucro desc");
            } else {
                PriceTable table = db.getTabPreco(tableId);
                sWhereTabela = String.format(Locale.US, " and ti.idtabpreco in (%s) \n", tableId);
                // The price comes from the base price and the table's discount as a percent,
                // rounded to priceDecimals: a discount of 10 on 50.00 gives 55.00, and -5 gives
                // 47.50. Locale.US keeps the decimal point a dot inside the SQL.
                if (table.hasPendingAction()) {
                    sql += "select  ";

                    sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat,";
                    sql += String.format(Locale.US, " round(p.preco_venda + (p.preco_venda * %f / 100), %d) as preco_venda,", table.discount, adapter.priceDecimals);
                    sql += " p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";

                    sql += " from pedidos_itens ite";
                    sql += " join pedidos ped on ped.idpedido = ite.idpedido";
                    sql += " join produtos p on p.idmaterial = ite.idmaterial";
                    sql += " left join marcas m on p.idmarca = m.idmarca";

                    sql += " where";

                    sql += whereClause;
                    sql += sWhereCompany;
                    sql += sWhereBrand;
                    sql += " group by p.idmaterial";
                    sql += " order by ite.vlr_lucro desc";
                } else {
                    sql += "select ";

                    sql += "\tp.idmaterial, ti.idtabpreco, p.referencia, p.ds_mat, ti.vlr_unit as preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec, p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += "\tCASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca \n";
                    sql += " from pedidos_itens ite";
                    sql += " join pedidos ped on ped.idpedido = ite.idpedido";
                    sql += " join produtos p on p.idmaterial = ite.idmaterial";
                    sql += " join tabprecos_itens ti on ite.idmaterial = ti.idmaterial \n";
                    sql += " left join marcas m on p.idmarca = m.idmarca \n";

                    sql += " where \n ";

                    sql += whereClause;
                    sql += sWhereTabela;
                    sql += sWhereCompany;
                    sql += sWhereBrand;
                    sql += " group by p.idmaterial";
                    sql += " order by ite.vlr_lucro desc";
                }
            }

        } else {

            // The catalogue search is sorted by the column searched and capped at searchLimit
            // rows.
            orderClause = String.format(" order by p.%s", sortedColumn);

            orderClause += " limit " + adapter.searchLimit;

            if (tableId == 0) {
                sql += "select  ";
                sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat, p.preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";
                sql += " from produtos p";

                sql += (" left join marcas m on p.idmarca = m.idmarca");
                sql += (" where");
                sql += whereClause;
                sql += sWhereBrand;

                sql += orderClause;
            } else {
                PriceTable table = db.getTabPreco(tableId);
                sWhereTabela = String.format(Locale.US, " and ti.idtabpreco in (%s) \n", tableId);
                if (table.hasPendingAction()) {
                    sql += "select  ";

                    sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat,";
                    sql += String.format(Locale.US, " round(p.preco_venda + (p.preco_venda * %f / 100), %d) as preco_venda,", table.discount, adapter.priceDecimals);
                    sql += " p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";

                    sql += " from produtos p";
                    sql += " left join marcas m on p.idmarca = m.idmarca";

                    sql += " where";


                    sql += whereClause;
                    sql += sWhereBrand;


                    sql += orderClause;
                } else {
                    sql = "";

                    sql += "select ";

                    sql += "\tp.idmaterial, ti.idtabpreco, p.referencia, p.ds_mat, ti.vlr_unit as preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec, p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += "\tCASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca \n";
                    sql += " from produtos p \n";
                    sql += " join tabprecos_itens ti on p.idmaterial = ti.idmaterial \n";
                    sql += " left join marcas m on p.idmarca = m.idmarca \n";

                    sql += " where \n ";

                    sql += whereClause;
                    sql += sWhereTabela;
                    sql += sWhereBrand;

                    sql += orderClause;
                }
            }
        }

        // Each row becomes a ProductSnapshot; the two loops below add the sold quantity and the
        // order item data to these same objects.
        ArrayList<ProductSnapshot> materialArrayList = db.queryMaterials(sql);

        String dateFormat = "yyyy-MM-dd";

        // number of months used to average the sold quantity
        double fatorPeriodo = 3;

        // Bound as the single ? parameter of the sold-quantity query.
        long tbFinanceiroId = filters.userId;
        Date dtVenda = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(dtVenda);
        // Three months are counted as 90 days back from now.
        cal.add(Calendar.DATE, ((int) (fatorPeriodo * -1.0D * 30.0D)));
        Date dt = cal.getTime();

        ArrayList<String> whereParts = new ArrayList<>();
        whereParts.add("ped.idusuario = ?");

        whereParts.add("ped.idempresa = " + adapter.companyId);
        // An order with no type counts as type 'P', and one with no status counts as not
        // cancelled.
        whereParts.add("ifnull(ped.tipo_ped, 'P') = 'P'");
        whereParts.add("ifnull(ped.status_ped, '') <> 'CA'");

        String dataVendaFormatada = "";
        try {
            if (dt != null)
                dataVendaFormatada = DateFormat.format(dateFormat, dt).toString();
        } catch (Exception ex) {
            // an unformattable date leaves the filter value empty
            dataVendaFormatada = "";
        }
        // After String.format, "%%s" becomes "%s", SQLite's seconds-since-epoch specifier, so the
        // first 11 characters of the order date and the cutoff date are compared as numbers.
        whereParts.add(String.format(" strftime('%%s', substr(ped.dt_pedido,1,11)) >= strftime('%%s', '%s')\n", dataVendaFormatada));


        sql = "";
        sql += " select\n";
        sql += "\tsum(ite.qtde) qtde\n";
        sql += " from\n";
        sql += "\tpedidos_itens ite\n";
        sql += "\tjoin pedidos ped on ped.idpedido = ite.idpedido\n";

        whereClause = "";
        // Joins the parts with " and ", leaving none before the first.
        for (int i = 0; i < whereParts.size(); i++) {
            whereClause += (i == 0 ? "" : " and ") + whereParts.get(i);
        }
        sql += " where\n";
        sql += whereClause;


        // Runs one aggregate query per product and divides the total by 3 at scale 4: 45 sold
        // gives 15, and 10 gives 3.3333.
        for (ProductSnapshot insumo : materialArrayList) {
            String query = sql + " and ite.idmaterial = " + insumo.id;
            Cursor cursor = db.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(tbFinanceiroId)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        double qtd = cursor.getDouble(cursor.getColumnIndex("qtde"));
                        qtd = DecimalMath.divide(qtd, fatorPeriodo, 4);
                        insumo.netWeight = qtd;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }


        // Products for which the helper finds no order item for this company keep the values the
        // query gave them and get no source.
        for (ProductSnapshot insumo : materialArrayList) {

            OrderItem3 item = db.findOrderItemByMaterial(this.adapter.companyId, insumo.id);

            if (item == null) continue;

            BigDecimal calc = BigDecimal.valueOf(0);

            // Net unit price = unitPrice + surcharge per unit − discount per unit, each per-unit
            // share rounded to 2 places and taken as 0 when quantity is 0. Example: 10.00 with
            // surcharge 6 and discount 3 over quantity 3 gives 10 + 2 − 1 = 11.00.
            double[] adicionar = new double[]{
                    item.unitPrice,
                    item.quantity == 0 ? 0 : DecimalMath.divide(item.surchargeValue, item.quantity, 2)
            };
            for (int i = 0; i < adicionar.length; i++) {
                // BigDecimal.valueOf takes each double's shortest decimal string, so the sum
                // avoids binary residue such as 0.30000000000000004.
                BigDecimal bd = BigDecimal.valueOf(adicionar[i]);
                calc = calc.add(bd);
            }

            double[] subtrair = new double[]{
                    item.quantity == 0 ? 0 : DecimalMath.divide(item.discountValue, item.quantity, 2)
            };
            for (int i = 0; i < subtrair.length; i++) {
                BigDecimal bd = BigDecimal.valueOf(subtrair[i]);
                calc = calc.subtract(bd);
            }

            insumo.grossWeight = calc.doubleValue();

            // getView reads source for the last bought quantity and for the add button's first
            // amount.
            insumo.source = item;
        }

        filterResults.values = materialArrayList;
        filterResults.count = materialArrayList.size();
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // The list is replaced as a whole; the refresh makes getCount and getView read the new
        // list.
        adapter.items = (List<ProductSnapshot>) results.values;
        if (adapter.items != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
}
