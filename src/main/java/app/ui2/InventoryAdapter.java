/*
 * Fills one inventory row per Product with its reference, description, real stock, unit cost, sale
 * price, a total stock value and an optional thumbnail. Row views are recycled through a
 * ViewHolder stored as the view's tag, so every getView call must overwrite each field it shows.
 */
package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.Product;
import app.util.AppUtils;

/**
 * Array adapter for the inventory list.
 */
public class InventoryAdapter extends ArrayAdapter<Product>
{
    public final Context context;

    public InventoryAdapter(Context context)
    {
        super(context, R.layout.row_estoque);
        this.context = context;
    }

    /**
     * Returns the inventory item at the given position.
     * @param position the index of the item to look up for.
     * @return Product
     */
    public Product getInventoryItem(int position)
    {
        return super.getItem(position);
    }

    @Override
    public Product getItem(int position)
    {
        return super.getItem(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Product item = super.getItem(position);
        ViewHolder holder;

        if( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_inventario, parent, false);

            holder = new ViewHolder();
            holder.reference = (TextView) convertView.findViewById(R.id.txt_inv_refer);
            holder.description = (TextView) convertView.findViewById(R.id.txt_inv_ds_mat);
            holder.stockQuantity = (TextView) convertView.findViewById(R.id.txt_inv_estoque_real);
            holder.unitCost = (TextView) convertView.findViewById(R.id.txt_inv_custo_unit);
            holder.unitPrice = (TextView) convertView.findViewById(R.id.txt_inv_vlr_unit);
            holder.totalValue = (TextView) convertView.findViewById(R.id.txt_inv_vlr_total);
            holder.image = (ImageView) convertView.findViewById(R.id.img_inv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item returns the inflated or recycled row without binding it, so its texts are
        // whatever they held before.
        if( item == null )
        {
            return convertView;
        }

        holder.reference.setText(item.reference);
        holder.description.setText(item.description);
        holder.stockQuantity.setText(String.valueOf(item.realStock));
        holder.unitCost.setText(AppUtils.formatCurrency(item.cost));
        holder.unitPrice.setText(AppUtils.formatCurrency(item.salePrice));

        // The total is sale price times real stock, rounded to two places, and cost plays no part
        // in it. For a price of 12.5 and a stock of 3, it is 37.5.
        double totalTransactionValue = AppUtils.round(item.salePrice * item.realStock, 2);

        holder.totalValue.setText(AppUtils.formatCurrency(totalTransactionValue));

        // The image is hidden and cleared first because the row may be recycled from a product
        // that had a picture. Without this, the old thumbnail would show on a product that has
        // none.
        holder.image.setVisibility(View.GONE);
        holder.image.setImageBitmap(null);

        // A timestamp above zero is the only sign here that a thumbnail exists. Zero or a negative
        // value keeps the image hidden. Otherwise the path from Attachment.thumbnailPathFor is
        // parsed and loaded through setImageURI.
        if( item.timestamp > 0 )
        {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageURI(Uri.parse(Attachment.thumbnailPathFor(item.timestamp)));
        }

        return convertView;
    }

    /**
     * Class for holding references to child views so we don't thrash calls to {@code findViewById}
     */
    public static class ViewHolder
    {
        public TextView reference;
        public TextView description;
        public TextView stockQuantity;
        public TextView unitCost;
        public TextView unitPrice;
        public TextView totalValue;
        public ImageView image;
    }
}
