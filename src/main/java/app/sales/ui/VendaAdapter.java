package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import app.dialogs.VendaPanelHelper;
import app.listener.ConfigMarker;
import app.sales.db.Company2;
import app.sales.db.SyncRecord3;
import app.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Map;

/**
 * Rows of the order-picking dialog. Whether a row is selected comes from selectedOrders, keyed by
 * order id (queueTime).
 */
public class VendaAdapter extends ArrayAdapter<SyncRecord3> implements Filterable {

	public final Context context;
	public final ConfigMarker callback;
	public final Map<Long, SyncRecord3> selectedOrders;

	public LayoutInflater inflater;

	public int sortMode = 0;
	public int searchField;
	public String searchText;

	public VendaAdapter(Context context, ConfigMarker callback, int resource, Map<Long, SyncRecord3> selectedOrders) {
		super(context, resource);
		this.context = context;
		this.callback = callback;
		this.selectedOrders = selectedOrders;
		this.inflater = LayoutInflater.from(context);
	}

	@Override public Filter getFilter() {
		return new VendaFilter(this);
	}

	public static class VendaHolder {
		public TextView name;
		public TextView city;
		public TextView uf;
		public TextView date;
		public TextView orderNumber;
		public TextView total;
		public CheckBox checkBox;
		public ImageView okIcon;
		public CircleImageView badge;
	}

	/**
	 * One listener is shared by every row. It finds its record through the checkbox tag, so
	 * getView must set the tag before it reattaches the listener. Ticking a box throws
	 * ClassCastException unless callback is a VendaPanelHelper.
	 */
	public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		// Called when the dialog rows checkboxes are clicked
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SyncRecord3 record = (SyncRecord3) buttonView.getTag();
			// Toggle the order selection state (checked means the order is selected)
			record.active = isChecked;
			// Inform the panel about the change
			((VendaPanelHelper) callback).owner.onItemChecked(record);
		}
	};

	/**
	 * Builds each venda dialog item row.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		VendaHolder holder;
		SyncRecord3 row = getItem(position);
		// A null item returns convertView unchanged, and that view may be null.
		if (row == null) return convertView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_venda_dialog, parent, false);
			holder = new VendaHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_row_venda_dialog_nome);
			holder.city = (TextView) convertView.findViewById(R.id.txt_row_venda_dialog_ds_cidade);
			holder.uf = (TextView) convertView.findViewById(R.id.txt_row_venda_dialog_iduf);
			holder.date = (TextView) convertView.findViewById(R.id.txt_row_venda_dialog_dt_pedido);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.txt_row_venda_dialog_nro_pedido);
			holder.total = (TextView) convertView.findViewById(R.id.txt_row_venda_dialog_vlr_total);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_row_venda_dialog);
			holder.okIcon = (ImageView) convertView.findViewById(R.id.img_select_ok);
			holder.badge = (CircleImageView) convertView.findViewById(R.id.img_row_venda_dialog_badge);
			convertView.setTag(holder);
		} else {
			holder = (VendaHolder) convertView.getTag();
		}
		// For NOME or REFERENCIA searches the highlighted text is method (column nome). For any
		// other search type it is body (nome_fantasia).
		holder.name.setText(AppUtils.highlightText(
				AppUtils.customerSearchType == AppUtils.CustomerSearchType.NOME ||
				AppUtils.customerSearchType == AppUtils.CustomerSearchType.REFERENCIA ?
				row.method : row.body, searchText));
		holder.city.setText(row.uid);
		holder.uf.setText(row.title);
		holder.date.setText(row.request.toDisplayString());
		holder.orderNumber.setText(row.code);
		holder.total.setText(AppUtils.formatDecimal(row.amount));
		// Selection is recomputed from the map on every bind. A toggle that never reached
		// selectedOrders is lost once the row scrolls back into view.
		row.active = selectedOrders.containsKey(row.queueTime);
		holder.okIcon.setVisibility(row.active ? View.VISIBLE : View.GONE);
		// Detach the listener before setChecked. Otherwise binding a recycled view would report a
		// change the user never made.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setTag(row);
		holder.checkBox.setChecked(row.active);
		holder.checkBox.setOnCheckedChangeListener(checkListener);

		//Coloca foto no item
		CircleImageView image = holder.badge;
		// responseTime holds the row's idempresa, so the badge shows the company's picture.
		File file = Company2.mediaFile(row.responseTime);

		Picasso loader = Picasso.get();
		RequestCreator request = loader.load(file);
		request.placeholder(R.drawable.img_avatar_vazio);
		request.into(image, null);

		return convertView;
	}

}
