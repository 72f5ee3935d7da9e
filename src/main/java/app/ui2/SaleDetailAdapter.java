/*
 * Shows one row per Sale in a sale detail list, with a reference, a code, several formatted
 * amounts and an optional customer thumbnail. Rows are recycled through a holder kept in the view
 * tag. When withCosts is false, the margin, profit and cost columns show zero, but the margin's
 * border and text color still follow the real commissionValue.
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

import app.sales.db.Sale;
import app.sales.db.Attachment;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

import com.lannotro.vendas.global.R;

/**
 * Exibe detalhes da venda
 */
public class SaleDetailAdapter extends ArrayAdapter<Sale>
{
	public final Context context;

	/**
	 * Fixed at construction; when false, three columns show 0.0 instead of the Sale's values.
	 */
	public final boolean withCosts;

	public SaleDetailAdapter(Context context, boolean withCosts)
	{
		super(context, R.layout.row_nota);
		this.context = context;
		this.withCosts = withCosts;
	}

	/**
	 * Keeps a row's child views in its tag for reuse when the row is recycled.
	 */
	public static class SaleDetailViewHolder
	{
		public TextView reference;
		public TextView material;
		public TextView quantity;
		public TextView salesValue;
		public TextView commissionPercent;
		public TextView commission;
		public TextView profitMargin;
		public TextView profit;
		public TextView cost;
		public ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Sale item = getItem(position);

		// A null entry returns the passed-in view unchanged, which may be null.
		if (item == null)
			return convertView;

		SaleDetailViewHolder holder = null;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_venda_detalhe, parent, false);

			holder = new SaleDetailViewHolder();
			holder.reference = (TextView) convertView.findViewById(R.id.txt_venda_det_refer);
			holder.material = (TextView) convertView.findViewById(R.id.txt_venda_det_ds_mat);
			holder.quantity = (TextView) convertView.findViewById(R.id.txt_venda_det_qtde);
			holder.salesValue = (TextView) convertView.findViewById(R.id.txt_venda_det_vlr_venda);
			holder.commissionPercent = (TextView) convertView.findViewById(R.id.txt_venda_det_perc_comissao);
			holder.commission = (TextView) convertView.findViewById(R.id.txt_venda_det_vlr_comissao);
			holder.profitMargin = (TextView) convertView.findViewById(R.id.txt_venda_det_marg_lucro);
			holder.profit = (TextView) convertView.findViewById(R.id.txt_venda_det_vlr_lucro);
			holder.cost = (TextView) convertView.findViewById(R.id.txt_venda_det_vlr_custo);
			holder.image = (ImageView) convertView.findViewById(R.id.txt_venda_det_img_mat);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SaleDetailViewHolder) convertView.getTag();
		}

		// An empty note falls back to the sale's date; note must be non-null, since isEmpty is
		// called on it.
		holder.reference.setText(item.note.isEmpty() ? String.valueOf(item.date) : item.note);
		holder.material.setText(item.code);
		// The amounts are read with doubleValue, so each of these fields must be non-null.
		holder.quantity.setText(AppUtils.formatWithPattern(item.subtotal.doubleValue(), "#.##"));
		holder.salesValue.setText(AppUtils.formatCurrency(item.discountValue.doubleValue()));
		holder.commissionPercent.setText(AppUtils.formatWithPattern(item.taxValue.doubleValue(), "#.##"));
		holder.commission.setText(AppUtils.formatCurrency(item.freightValue.doubleValue()));
		holder.profitMargin.setText(AppUtils.formatWithPattern(withCosts ? item.commissionValue.doubleValue() : 0.0, "#.##"));
		holder.profit.setText(AppUtils.formatCurrency(withCosts ? item.interestValue.doubleValue() : 0.0));
		holder.cost.setText(AppUtils.formatCurrency(withCosts ? item.grandTotal.doubleValue() : 0.0));

		// The old bitmap is cleared first, so a recycled row never shows an earlier sale's image.
		holder.image.setImageBitmap(null);
		// A negative commissionValue gets the negative border and any other value a transparent
		// background. FlexHelper sets the text color from the same value, regardless of withCosts.
		holder.profitMargin.setBackgroundResource((item.commissionValue < 0.0) ? R.drawable.border_ui_flex_negativo : android.R.color.transparent);
		FlexHelper.setValueTextColor(holder.profitMargin, item.commissionValue);

		// The image stays hidden unless a customer is present with a positive timestamp, which
		// selects the thumbnail path from Attachment.
		holder.image.setVisibility(View.GONE);

		if (item.customer != null)
		{
			if (item.customer.timestamp > 0)
			{
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageURI(Uri.parse(Attachment.thumbnailPathFor(item.customer.timestamp)));
			}
		}

		return convertView;
	}
}
