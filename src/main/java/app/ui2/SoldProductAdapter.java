/*
 * Lists ProductItem entries as sold-product rows showing product, brand, customer, order number,
 * quantity, money amounts and an optional thumbnail loaded by Picasso. Rows are recycled through a
 * holder kept in the view tag. getView expects each item, and each item's customer, to be
 * non-null, since both are read without checks.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.sales.db.Attachment;
import app.sales.db.ProductItem;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;

public class SoldProductAdapter extends ArrayAdapter<ProductItem>
{
	/**
	 * Used only to get the inflater for new rows.
	 */
	public final Context context;

	public SoldProductAdapter(Context context)
	{
		super(context, 0);
		this.context = context;
	}

	/**
	 * Keeps a row's fourteen child views in its tag for reuse when the row is recycled.
	 */
	public static class SoldProductViewHolder
	{
		public TextView reference;
		public TextView material;
		public TextView brand;
		public TextView companyRef;
		public TextView companyName;
		public TextView orderNumber;
		public TextView quantity;
		public TextView unitPrice;
		public TextView discount;
		public TextView total;
		public TextView cost;
		public TextView profit;
		public TextView commission;
		public ImageView photo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The item is used without a null check, so the list must not hold null entries.
		ProductItem item = getItem(position);
		SoldProductViewHolder holder = null;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(com.lannotro.vendas.global.R.layout.row_produto_vendido, parent, false);

			holder = new SoldProductViewHolder();
			holder.reference = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_refer);
			holder.material = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_ds_mat);
			holder.brand = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_ds_marca);
			holder.companyRef = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_ref_empresa);
			holder.companyName = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_nome_empresa);
			holder.orderNumber = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_nro_pedido);
			holder.quantity = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_qtde);
			holder.unitPrice = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_vlr_unit);
			holder.discount = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_vlr_desc);
			holder.cost = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_vlr_custo);
			holder.profit = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_vlr_lucro);
			holder.commission = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_vlr_comissao);
			holder.total = (TextView) convertView.findViewById(com.lannotro.vendas.global.R.id.txt_pv_vlr_total);
			holder.photo = (ImageView) convertView.findViewById(com.lannotro.vendas.global.R.id.img_pv);
			convertView.setTag(holder);
		}
		else
		{
			// Recycled rows are always ones inflated above, so their tag is a
			// SoldProductViewHolder.
			holder = (SoldProductViewHolder) convertView.getTag();
		}

		holder.reference.setText(item.getReference());
		holder.material.setText(item.description);
		// A null brand becomes an empty string before AppUtils truncates it to 50 characters with
		// an ellipsis.
		holder.brand.setText(AppUtils.truncateWithEllipsis(item.brand == null ? "" : item.brand, 50));
		// Both customer texts read from item.customer, which must be non-null.
		holder.companyRef.setText(item.customer.shortReference());
		holder.companyName.setText(item.customer.displayNameSimple());
		// The order number is placed into the nro_s string resource as its format argument.
		holder.orderNumber.setText(String.format(VMApp.getStringRes(com.lannotro.vendas.global.R.string.nro_s), item.orderNumber));
		holder.quantity.setText(AppUtils.formatWithPattern(item.quantity, "#,###.###"));
		holder.unitPrice.setText(AppUtils.formatDecimal(item.unitPrice));
		holder.discount.setText(AppUtils.formatDecimal(item.discountValue));
		// The money columns all use AppUtils.formatDecimal; only quantity uses an explicit
		// pattern.
		holder.total.setText(AppUtils.formatDecimal(item.finalValue));
		holder.cost.setText(AppUtils.formatDecimal(item.costValue));
		holder.profit.setText(AppUtils.formatDecimal(item.profitValue));
		holder.commission.setText(AppUtils.formatDecimal(item.commissionValue));

		// The photo is hidden by default and shown only for a positive photoId, which selects the
		// thumbnail file.
		holder.photo.setVisibility(View.GONE);

		if (item.photoId > 0)
		{
			holder.photo.setVisibility(View.VISIBLE);

			File file = new File(Attachment.thumbnailPathFor(item.photoId));
			// Picasso loads the thumbnail into the photo view and shows the camera icon until it
			// arrives; no completion callback is used.
			com.squareup.picasso.RequestCreator ir = com.squareup.picasso.Picasso.get().load(file);
			ir.placeholder(android.R.drawable.ic_menu_camera);
			ir.into(holder.photo, null);
		}

		return convertView;
	}
}
