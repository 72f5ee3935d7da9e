/*
 * Shows stock movement entries, held as SaleItem objects, one row_estoque row each with date,
 * product reference, description, quantity, total and note. lineNumber is used as a sign: 1 shows
 * "E" with a green bar, any other non-zero value shows "S" with a red bar, and zero throws. When
 * sellerId is positive, a thumbnail is loaded with Picasso from Attachment.thumbnailPathFor;
 * otherwise the photo view is hidden.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.SaleItem;

import java.io.File;

public class StockAdapter2 extends ArrayAdapter {

    public final Context context;

    public StockAdapter2(Context context) {
        super(context, R.layout.row_estoque);
        this.context = context;
    }

    /**
     * Typed accessor. Every item must be a SaleItem, or the cast throws ClassCastException.
     */
    public SaleItem getStockItem(int index) {
        return (SaleItem) super.getItem(index);
    }

    @Override
    public Object getItem(int index) {
        return (SaleItem) super.getItem(index);
    }

    /**
     * Cria ou reutiliza a row do item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleItem item = (SaleItem) super.getItem(position);
        if (item == null)
            return convertView;

        View row;

        final StockViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched only when a new row has to be built.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.row_estoque, parent, false);

            holder = new StockViewHolder();
            holder.reference = row.findViewById(R.id.txt_estoque_refer);
            holder.description = row.findViewById(R.id.txt_estoque_ds_mat);
            holder.signal = row.findViewById(R.id.txt_estoque_sinal);
            holder.date = row.findViewById(R.id.txt_estoque_dt_mov);
            holder.stock = row.findViewById(R.id.txt_estoque_estoque);
            holder.quantity = row.findViewById(R.id.txt_estoque_qtde);
            holder.observation = row.findViewById(R.id.txt_estoque_obs);

            holder.photo = row.findViewById(R.id.img_estoque);
            holder.redLabel = row.findViewById(R.id.txt_estoque_red_label_estoque);
            holder.colorView = row.findViewById(R.id.vw_color_entrada_saida);

            row.setTag(holder);

        } else {
            row = convertView;
            holder = (StockViewHolder) row.getTag();
        }

        holder.date.setText(item.date.format());

        // The reference is cleared when there is no product, so a recycled row does not keep the
        // previous item's text.
        if (item.product != null)
            holder.reference.setText(item.product.reference);
        else
            holder.reference.setText("");

        holder.description.setText(item.reference);

        // Quantity is lineNumber times discount, and stays 0.0 when discount is 0.0. For example,
        // lineNumber -1 and discount 3.0 display "-3.0".
        double qty = 0.0;
        if (item.discount != 0.0)
            qty = item.lineNumber * item.discount;

        holder.quantity.setText(String.valueOf(qty));
        holder.stock.setText(String.valueOf(item.total));
        holder.observation.setText(item.note);

        // A zero lineNumber is rejected with an AssertionError from getView. This happens after
        // the text fields above are already set.
        if (item.lineNumber == 0)
            throw new AssertionError("Adapter com sinal zero.");

        holder.signal.setText(item.lineNumber == 1 ? "E" : "S");

        // The ARGB constants are opaque green for lineNumber 1 and opaque red otherwise.
        if (item.lineNumber == 1)
            holder.colorView.setBackgroundColor(0xFF00FF00);
        else
            holder.colorView.setBackgroundColor(0xFFFF0000);

        // The photo is hidden first so a recycled row that showed a photo does not keep it for an
        // item without one.
        holder.photo.setVisibility(View.GONE);
        if (item.sellerId > 0L) {
            holder.photo.setVisibility(View.VISIBLE);

            File file = new File(Attachment.thumbnailPathFor(item.sellerId));
            // Picasso loads the file asynchronously and shows the camera icon until then. The null
            // callback means no success or error notification.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(file);
            request.placeholder(android.R.drawable.ic_menu_camera);
            request.into(holder.photo, null);
        }

        return row;
    }

    public static class StockViewHolder {
        public TextView reference;
        public TextView description;
        public TextView signal;
        public TextView date;
        public TextView stock;
        public TextView quantity;
        public TextView observation;

        public ImageView photo;
        public View redLabel;
        public View colorView;
    }
}
