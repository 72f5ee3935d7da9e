/*
 * Binds purchase-need rows for a list. getView inflates the product row layout once per recycled
 * view, hides its action and status controls, shows the to-buy block and keeps the found views in
 * a ViewHolder stored as the view's tag. Each bind then reads only the ItemPricing and its
 * product. It writes stock, min/max, quantity to buy, cost, sale and profit, and loads the
 * product's thumbnail with Picasso when the product has a timestamp. Items are added through the
 * inherited ArrayAdapter methods.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.ItemPricing;
import app.sales.db.Product;
import app.util.AppUtils;

import java.io.File;

/**
 * Rows of the purchase needs list (HomeLstNecessCompraFragment), on the product row layout with
 * its "to buy" block shown. The screen fills each ItemPricing as: product, name = brand,
 * listPrice = quantity to buy, discountPrice/costPrice = minimum/maximum stock, finalPrice = cost
 * of the quantity to buy and maxPrice = its sale value.
 */
public class ItemAdapter extends ArrayAdapter<ItemPricing> {

    public final Context context;
    public final LayoutInflater inflater;

    public ItemAdapter(Context context) {
        // Resource id 0: getView inflates the rows itself.
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An entry with no product cannot be drawn, so the recycled view goes back unchanged.
        ItemPricing item = getItem(position);
        if (item == null || item.product == null) {
            return convertView;
        }
        Product product = item.product;

        ViewHolder holder;
        // Only a freshly inflated row looks up its views and hides the unused controls. A recycled
        // row already carries them in its tag, so this setup runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_produto2, parent, false);
            holder = new ViewHolder();
            holder.reference = (TextView) convertView.findViewById(R.id.txt_produto_cod_produto);
            holder.description = (TextView) convertView.findViewById(R.id.txt_produto_ds_produto);
            holder.photo = (ImageView) convertView.findViewById(R.id.txt_produto_imagem);
            holder.imageLayout = convertView.findViewById(R.id.ll_produto_imagem);
            holder.stock = (TextView) convertView.findViewById(R.id.txt_produto_estoque);
            holder.minMax = (TextView) convertView.findViewById(R.id.txt_produto_qtde_min_max);
            holder.toBuy = (TextView) convertView.findViewById(R.id.txt_produto_qtde_a_comprar);
            holder.cost = (TextView) convertView.findViewById(R.id.txt_produto_vlr_custo);
            holder.profit = (TextView) convertView.findViewById(R.id.txt_produto_perc_lucro);
            holder.sale = (TextView) convertView.findViewById(R.id.txt_produto_preco_venda);

            // This list only shows figures: the product row's check box, status and buttons stay
            // hidden.
            int[] hidden = new int[]{R.id.img_integrado_web, R.id.img_integrado_site, R.id.txt_produto_inativo,
                    R.id.chk_transmitir, R.id.ll_job_msg_status, R.id.progress_bar, R.id.btn_row_produto_editar,
                    R.id.btn_row_produto_foto, R.id.btn_row_produto_leitor, R.id.btn_row_produto_opcoes};
            for (int id : hidden) {
                View v = convertView.findViewById(id);
                // Ids that are absent from the inflated layout are skipped.
                if (v != null) v.setVisibility(View.GONE);
            }
            View toBuyLayout = convertView.findViewById(R.id.llacomprar);
            if (toBuyLayout != null) toBuyLayout.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.reference.setText(product.reference);
        // The brand follows the description when the product has one.
        holder.description.setText(item.name.length() > 0 ? product.description + " - " + item.name : product.description);

        // Negative stock is drawn white on the highlighted border, as in the product list.
        holder.stock.setBackgroundResource(product.realStock >= 0 ? android.R.color.transparent : R.drawable.border_ui_flex_negativo);
        holder.stock.setTextColor(product.realStock >= 0 ? Color.BLACK : Color.WHITE);
        // Stock, min/max and quantity to buy all use the same pattern, so these quantities share
        // one number format.
        holder.stock.setText(AppUtils.formatWithPattern(product.realStock, "###,##0.###"));
        // discountPrice and costPrice carry the minimum and maximum stock, shown as min/max, for
        // example 5/20.
        holder.minMax.setText(String.format("%s/%s", AppUtils.formatWithPattern(item.discountPrice, "###,##0.###"),
                AppUtils.formatWithPattern(item.costPrice, "###,##0.###")));
        holder.toBuy.setText(AppUtils.formatWithPattern(item.listPrice, "###,##0.###"));
        // A nonzero quantity to buy gets the hint color behind it. Zero clears any background a
        // recycled row may still carry.
        holder.toBuy.setBackgroundResource(item.listPrice != 0 ? R.color.hint_color : android.R.color.transparent);

        // Cost and sale values are for the whole quantity to buy. The screen already zeroes the
        // cost when the user may not see profit.
        holder.cost.setText(AppUtils.formatCurrency(item.finalPrice));
        holder.sale.setText(AppUtils.formatCurrency(item.maxPrice));
        // Profit is sale minus cost, for example 60 − 40 = 20. When the cost is zeroed for this
        // user, the profit shows 0 instead of the full sale value of 60.
        double profit = item.maxPrice - item.finalPrice;
        holder.profit.setText(AppUtils.formatCurrency(item.finalPrice == 0 ? 0 : profit));

        // Views are recycled, so the image block is reset before every bind.
        holder.imageLayout.setVisibility(View.GONE);
        // A positive timestamp is the condition for having a thumbnail, whose path comes from
        // Attachment.thumbnailPathFor.
        if (product.timestamp > 0) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            // Clearing the bitmap first keeps a recycled row from showing the previous product's
            // picture while Picasso loads the file.
            holder.photo.setImageBitmap(null);
            File file = new File(Attachment.thumbnailPathFor(product.timestamp));
            com.squareup.picasso.Picasso.get().load(file).into(holder.photo, null);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView reference;
        public TextView description;
        public ImageView photo;
        public View imageLayout;
        public TextView stock;
        public TextView minMax;
        public TextView toBuy;
        public TextView cost;
        public TextView profit;
        public TextView sale;
    }
}
