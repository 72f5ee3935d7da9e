/*
 * List adapter that shows order items. It reuses row views through a ViewHolder and binds unit
 * price, quantity and total from the item. Reference, code, supplier reference and an optional
 * thumbnail come from the item's linked order. The thumbnail is shown only when that order has a
 * non-zero timestamp, which is used to build the image path.
 */
package app.dialogs;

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
import app.sales.db.OrderItem3;
import app.util.AppUtils;

public class PedidoItemAdapter extends ArrayAdapter<OrderItem3> {

	public LayoutInflater inflater;
	public final int rowLayout;
	
	public PedidoItemAdapter (Context context, int rowLayout) {
		// Rows are inflated from rowLayout, not the layout passed to super, because getView is
		// overridden and never uses the super layout. Any row layout must contain every view id
		// looked up below.
		super(context, R.layout.row_pedido_item);
		this.rowLayout = rowLayout;
		inflater =  LayoutInflater.from(context);
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		
		OrderItem3 item = getItem (position);
		// A null item returns the given view unchanged, which may itself be null.
		if (item == null) {
			return convertView;
		}
		
		ViewHolder vh;
		// The child views are looked up only when a row is first inflated; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
			vh = new ViewHolder();
			vh.reference = (TextView)convertView.findViewById(R.id.txt_nota_item_refer);
			vh.line2 = (TextView)convertView.findViewById(R.id.txt_nota_item_linha2);
			vh.description = (TextView)convertView.findViewById(R.id.txt_nota_item_ds_mat);
			vh.totalValue = (TextView)convertView.findViewById(R.id.txt_nota_item_valor_total_item);
			vh.quantity = (TextView)convertView.findViewById(R.id.txt_nota_item_qtde);
			vh.image = (ImageView)convertView.findViewById(R.id.txt_nota_item_img);
			vh.unitPrice = (TextView) convertView.findViewById(R.id.txt_prod_vlr_unit);
			
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		// Unit price keeps two to three decimals and quantity up to three, so 1.5 shows as "1.50"
		// and "1.5".
		vh.unitPrice.setText(AppUtils.formatWithPattern(item.unitPrice, "#,##0.00#"));
		vh.quantity.setText(AppUtils.formatWithPattern(item.quantity, "#,##0.###"));
		vh.totalValue.setText(AppUtils.formatCurrency(item.totalValue));
		// The image is hidden on every bind and shown again only for an order with a timestamp, so
		// a recycled row never keeps a previous item's picture.
		vh.image.setVisibility(View.GONE);

		if (item.order != null) {
			vh.reference.setText(item.order.reference);
			vh.description.setText(item.order.code);

			vh.line2.setText(item.order.supplierReference);

			if (item.order.timestamp != 0) {
				// The URI is cleared first because ImageView skips loading when it is handed the
				// URI it already has.
				vh.image.setImageURI(null);
				vh.image.setVisibility(View.VISIBLE);
				vh.image.setImageURI(Uri.parse(Attachment.thumbnailPathFor(item.order.timestamp)));
			}
		}

		return convertView;
	}
	
	/**
	 * Caches a row's child views so that scrolling does not repeat the findViewById calls.
	 */
	public static class ViewHolder {
		public TextView reference;
		public TextView line2;
		public TextView description;
		public TextView totalValue;
		public TextView quantity;
		public TextView unitPrice;
		public ImageView image;
	}
}
