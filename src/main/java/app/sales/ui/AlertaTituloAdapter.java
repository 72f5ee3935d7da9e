/*
 * Shows bill titles in a list, one row per BillTitle, with company name, number, due date, balance
 * and a company picture. getView inflates row_alerta_titulo only for new rows and caches the child
 * views in an AlertaHolder stored as the row's tag, so recycled rows are only rebound. The
 * left-marker colours are resolved once in the constructor and chosen per item by whether it is
 * receivable.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class AlertaTituloAdapter extends ArrayAdapter<BillTitle> {

	public final Context context;
	/**
	 * Resolved once here so getView does not look colours up for every row; receivable titles use
	 * this one, all others colorPagamento.
	 */
	public final int colorRecebimento;
	public final int colorPagamento;

	public AlertaTituloAdapter(Context context) {
		super(context, 0);
		this.context = context;
		this.colorRecebimento = AppUtils.getColorCompat(R.color.colorRecebimento);
		this.colorPagamento = AppUtils.getColorCompat(R.color.colorPagamento);
	}

	public static class AlertaHolder {
		public TextView name;
		public TextView orderNumber;
		public TextView dueDate;
		public TextView amount;
		public View leftMarker;
		public ImageView badge;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AlertaHolder holder;
		final BillTitle item = getItem(position);
		// A null item returns convertView untouched, which is null when no recycled row was
		// offered.
		if (item == null) return convertView;

		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_alerta_titulo, parent, false);
			holder = new AlertaHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_alerta_titulo_nome);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.txt_alerta_titulo_nro_pedido);
			holder.dueDate = (TextView) convertView.findViewById(R.id.txt_alerta_titulo_dt_vencim);
			holder.amount = (TextView) convertView.findViewById(R.id.txt_alerta_titulo_vlr_titulo);
			holder.leftMarker = convertView.findViewById(R.id.vw_alerta_left_marker);
			holder.badge = (CircleImageView) convertView.findViewById(R.id.img_row_alerta_titulos_badge);
			//Define a tag da vista com o holder.
			convertView.setTag(holder);
		} else {
			holder = (AlertaHolder) convertView.getTag();
		}

		// Titles without a company show the sem_empresa string in place of a name.
		holder.name.setText(item.company == null ? context.getString(R.string.sem_empresa) :
				item.company.displayNameSimple());
		holder.orderNumber.setText(item.number);
		holder.dueDate.setText(item.dueDate.toDdMmYyyy());
		holder.amount.setText(AppUtils.formatCurrency(item.balance));
		holder.leftMarker.setBackgroundColor(item.isReceivable() ? colorRecebimento : colorPagamento);
		ImageView image = holder.badge;

		// The picture is looked up by companyId rather than through item.company, so it is
		// requested even when company is null; the placeholder shows until Picasso finishes
		// loading the file.
		File file = Company2.mediaFile((item.companyId));
		Picasso loader = Picasso.get();
		RequestCreator request = loader.load(file);
		request.placeholder(R.drawable.img_avatar_vazio);
		request.into(image, null);

		return convertView;
	}

}
