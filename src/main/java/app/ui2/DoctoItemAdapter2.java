/*
 * Lists the items of one document, each row showing code, name, unit price, quantity and net
 * value. Searching goes through DoctoItemFilter, which reads docId to limit its query to this
 * document and then replaces the adapter's contents with the matches.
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

import app.sales.db.OrderItem2;
import app.util.AppUtils;

public class DoctoItemAdapter2 extends ArrayAdapter {

    public final Context context;
    public final LayoutInflater inflater;

    /**
     * Document id that the filter's query is restricted to; set from the constructor.
     */
    public long docId = 0;

    public DoctoItemAdapter2(Context context, long docId) {
        super(context, 0);
        this.context = context;
        this.docId = docId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a fresh filter on each call, so no filtering state is shared between calls.
     */
    @Override
    public Filter getFilter() {
        return new DoctoItemFilter();
    }

    /**
     * Items are stored untyped; the cast only checks at run time that each element is an
     * OrderItem2.
     */
    @Override
    public Object getItem(int position) {
        return (OrderItem2) super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { // get the data item for this position
        final OrderItem2 item = (OrderItem2) super.getItem(position);
        if (item == null) {
            return convertView;
        }

        final DoctoItemViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_docto_item_list, parent, false);

            holder = new DoctoItemViewHolder();
            holder.reference = (TextView) convertView.findViewById(R.id.txt_docto_item_refer);
            holder.description = (TextView) convertView.findViewById(R.id.txt_docto_item_ds_mat);
            holder.unitPrice = (TextView) convertView.findViewById(R.id.txt_docto_item_vlr_unit);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.txt_docto_item_vlr_total);
            holder.quantity = (TextView) convertView.findViewById(R.id.txt_docto_item_qtde);
            holder.image = (ImageView) convertView.findViewById(R.id.txt_docto_item_img);

            convertView.setTag(holder);

        } else {

            holder = (DoctoItemViewHolder) convertView.getTag();

        }

        holder.reference.setText(item.productCode);
        holder.description.setText(item.productName);
        // Unit price keeps two to four decimals and quantity up to four, so 2.5 shows as 2.50 and
        // 2.5 respectively, and 3 as 3.00 and 3.
        holder.unitPrice.setText(AppUtils.formatWithPattern(item.unitPrice, "#,##0.00##"));
        holder.quantity.setText(AppUtils.formatWithPattern(item.quantity, "#,##0.####"));
        holder.totalPrice.setText(AppUtils.formatCurrency(item.netValue));

        // Rows never show an image: it is hidden and its bitmap cleared so a recycled row keeps no
        // earlier picture.
        holder.image.setVisibility(View.GONE);
        holder.image.setImageBitmap(null);

        return convertView;
    }

    public static class DoctoItemViewHolder {
        public TextView reference;
        public TextView description;
        public TextView unitPrice;
        public TextView totalPrice;
        public TextView quantity;
        public ImageView image;
    }

    /** The filter as an inner class, for callers that write adapter.new DoctoItemFilter(). */
    public class DoctoItemFilter extends app.ui2.DoctoItemFilter {
        public DoctoItemFilter() {
            super(DoctoItemAdapter2.this);
        }
    }
}
