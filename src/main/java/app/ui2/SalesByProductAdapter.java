/*
 * Lists OrderLine entries as sold products with reference, description, several formatted amounts
 * and an optional thumbnail that Picasso loads from a local file. Raw ArrayAdapter, so getItem and
 * getSalesItem both cast to OrderLine. Rows are recycled through a holder in the view tag, and
 * when withCosts is false the cost and profit columns show zero.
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
import app.sales.db.OrderLine;
import app.util.AppUtils;

import java.io.File;

/**
 * Exibe produtos vendidos (Vendas detalhadas)
 */
public class SalesByProductAdapter extends ArrayAdapter
{
	public final Context context;
	/**
	 * Fixed at construction; when false, cost and profit show 0.0 instead of the line's values.
	 */
	public final boolean withCosts;

	public SalesByProductAdapter(Context context, boolean withCosts)
	{
		super(context, 0);

		this.context = context;
		this.withCosts = withCosts;
	}

	/**
	 * Typed accessor over the same backing list, returning the OrderLine at the given position.
	 */
	public OrderLine getSalesItem(int position)
	{
		return (OrderLine) super.getItem(position);
	}

	/**
	 * Keeps a row's child views in its tag for reuse when the row is recycled.
	 */
	public static class SalesByProductViewHolder
	{
		public TextView reference;
		public TextView material;
		public TextView quantity;
		public TextView salesValue;
		public TextView cost;
		public TextView profit;
		public TextView commission;
		public ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		OrderLine item = (OrderLine) super.getItem(position);

		// A null entry returns the passed-in view unchanged, which may be null.
		if (item == null)
			return convertView;

		SalesByProductViewHolder holder = null;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_vendas_por_produto, parent, false);

			holder = new SalesByProductViewHolder();

			holder.reference = (TextView) convertView.findViewById(R.id.txt_vpp_refer);
			holder.material = (TextView) convertView.findViewById(R.id.txt_vpp_ds_mat);
			holder.quantity = (TextView) convertView.findViewById(R.id.txt_vpp_qtde);
			holder.salesValue = (TextView) convertView.findViewById(R.id.txt_vpp_vlr_venda);
			holder.cost = (TextView) convertView.findViewById(R.id.txt_vpp_vlr_custo);
			holder.profit = (TextView) convertView.findViewById(R.id.txt_vpp_vlr_lucro);
			holder.commission = (TextView) convertView.findViewById(R.id.txt_vpp_vlr_comissao);
			holder.image = (ImageView) convertView.findViewById(R.id.img_vpp);

			convertView.setTag(holder);
		}
		else
		{
			holder = (SalesByProductViewHolder) convertView.getTag();
		}

		// The reference is cleared when there is no customer, so a recycled row does not keep the
		// previous line's text.
		if (item.customer != null)
			holder.reference.setText(item.customer.reference);
		else
			holder.reference.setText("");
			
		holder.material.setText(item.description);
		holder.quantity.setText(AppUtils.formatWithPattern(item.unitPrice, "0.###"));
		holder.salesValue.setText(AppUtils.formatDecimal(item.taxRate));
		// Cost and profit depend on withCosts; the other amounts are always shown.
		holder.cost.setText(AppUtils.formatDecimal(withCosts ? item.shipping : 0.0d));
		holder.profit.setText(AppUtils.formatDecimal(withCosts ? item.commission : 0.0d));
		holder.commission.setText(AppUtils.formatDecimal(item.total));

		// The image is hidden by default and shown only for a positive timestamp, which selects
		// the thumbnail file.
		holder.image.setVisibility(View.GONE);

		if (item.timestamp > 0)
		{
			holder.image.setVisibility(View.VISIBLE);

			File file = new File(Attachment.thumbnailPathFor(item.timestamp));
			// Picasso loads the thumbnail file into the row's image and shows the camera icon
			// until it arrives; no completion callback is used.
			com.squareup.picasso.RequestCreator ir = com.squareup.picasso.Picasso.get().load(file);
			ir.placeholder(android.R.drawable.ic_menu_camera);
			ir.into(holder.image, null);
		}
		return convertView;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the OrderLine at the given position, typed as Object to match the raw adapter.
		return (OrderLine) super.getItem(position);
	}
}
