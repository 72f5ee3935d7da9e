/*
 * Lists sales orders for an order-picking dialog and loads them from the local database when
 * filtered. VendaFilter queries the logged-in user's orders, optionally narrowed by company name,
 * trade name, reference or order number, and publishResults replaces the adapter's contents with
 * the rows found. getView binds each order, derives its checked state from selectedOrders and
 * reports checkbox changes through checkListener to the panel owning the selection. The filter
 * also stores the search text, which getView highlights in the name shown.
 */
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

import app.common.CommonUtils;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.sales.db.DatabaseHelper;
import app.util.AppDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the order-picking dialog. Whether a row is selected comes from selectedOrders, keyed by
 * orderId.
 */
public class VendaAdapter extends ArrayAdapter<SyncRecord3> implements Filterable {

	public final Context context;
	public final ConfigMarker callback;
	/**
	 * Only read here, by orderId, to decide each row's checked state; selection changes go back
	 * through the panel callback.
	 */
	public final Map<Long, SyncRecord3> selectedOrders;

	public LayoutInflater inflater;

	/**
	 * 0 sorts results by delivery date, any other value by order date, both newest first.
	 */
	public int sortMode = 0;
	/**
	 * 0 searches nome, 1 nome_fantasia, 2 referencia and any other value the order number.
	 */
	public int searchField;
	/**
	 * Set by the filter to the last constraint and used by getView for highlighting; null until
	 * the first filtering.
	 */
	public String searchText;

	public VendaAdapter(Context context, ConfigMarker callback, int resource, Map<Long, SyncRecord3> selectedOrders) {
		super(context, resource);
		this.context = context;
		this.callback = callback;
		this.selectedOrders = selectedOrders;
		this.inflater = LayoutInflater.from(context);
	}

	@Override public Filter getFilter() {
		// A new filter is made on each call, bound to this adapter.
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
	 * Expects each checkbox's tag to be the SyncRecord3 it shows, as getView sets it, and the
	 * callback to be a VendaPanelHelper.
	 */
	public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		// Called when the dialog rows checkboxes are clicked
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SyncRecord3 record = (SyncRecord3) buttonView.getTag();
			// Toggle the order selection state (checked means the order is selected)
			record.active = isChecked;
			// Inform the panel about the change
			((VendaPanelHelper) callback).owner.toggleEntity(record);
		}
	};

	/**
	 * Builds each venda dialog item row.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		VendaHolder holder;
		SyncRecord3 row = getItem(position);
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
		// For NOME or REFERENCIA searches the highlighted text is name (column nome). For any
		// other search type it is tradeName (nome_fantasia).
		holder.name.setText(AppUtils.highlightText(
				AppUtils.customerSearchType == AppUtils.CustomerSearchType.NOME ||
				AppUtils.customerSearchType == AppUtils.CustomerSearchType.REFERENCIA ?
				row.name : row.tradeName, searchText));
		holder.city.setText(row.cityName);
		holder.uf.setText(row.stateCode);
		holder.date.setText(row.orderDate.toDisplayString());
		holder.orderNumber.setText(row.orderNumber);
		holder.total.setText(AppUtils.formatDecimal(row.amount));
		// Checked state is recomputed from selectedOrders on every bind, overriding any earlier
		// active value, so recycled rows never keep a previous order's selection.
		row.active = selectedOrders.containsKey(row.orderId);
		holder.okIcon.setVisibility(row.active ? View.VISIBLE : View.GONE);
		// The listener is detached before setChecked so binding a recycled row does not fire
		// checkListener and toggle the order in the panel; it is attached again afterwards.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setTag(row);
		holder.checkBox.setChecked(row.active);
		holder.checkBox.setOnCheckedChangeListener(checkListener);

		//Coloca foto no item
		CircleImageView image = holder.badge;
		// companyId holds the row's idempresa, so the badge shows the company's picture.
		File file = Company2.mediaFile(row.companyId);

		Picasso loader = Picasso.get();
		RequestCreator request = loader.load(file);
		request.placeholder(R.drawable.img_avatar_vazio);
		request.into(image, null);

		return convertView;
	}


/**
 * Filter used for searching orders (not customers).
 */
public class VendaFilter extends Filter {

    public VendaFilter() {
        this(VendaAdapter.this);
    }

	public final VendaAdapter adapter;

	public VendaFilter(VendaAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Turns a chosen result into its company name, for example for an AutoCompleteTextView.
	 */
	@Override public CharSequence convertResultToString(Object resultValue) {
		String str = ((SyncRecord3) resultValue).name;
		return str;
	}

	@Override
	public Filter.FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		if (constraint != null) {
			adapter.searchText = constraint.toString();
			String input = CommonUtils.escapeSql(adapter.searchText);
			// Spaces become wildcards, so "joao silva" matches any text with joao followed later
			// by silva.
			input = input.replace(" ", "%");
			String col;
			switch (adapter.searchField) {
				case 0:
					col = "nome";
					break;
				case 1:
					col = "nome_fantasia";
					break;
				case 2:
					col = "referencia";
					break;
				default:
					col = "nro_pedido";
					break;
			}
			// Company fields always get a contains match, while the order number gets a prefix
			// match only when text was typed: "ana" on nome becomes "%ana%", "123" on the order
			// number "123%". An empty company search still adds the clause, and its "%%" pattern
			// leaves out orders whose company column is null from the left join.
			boolean byCompany = adapter.searchField >= 0 && adapter.searchField < 3;
			// The search text is bound as a parameter of the like clause
			String filter = byCompany ?
					String.format(" and e.%s like ? ", col) :
					input.length() > 0 ? String.format(" and p.%s like ? ", col) : "";
			String pattern = byCompany ? "%" + input + "%" : input + "%";
			// The strftime expression is passed as a format argument, so its %s reaches SQLite
			// intact and turns the date into epoch seconds for sorting.
			String order = String.format(" order by %s desc\n", adapter.sortMode == 0 ? "strftime('%s', p.dt_entrega)" : "strftime('%s', p.dt_pedido)");
			String sql = ("select\n"
					+ "\tp.idempresa,\n"
					+ "\tp.idpedido,\n"
					+ "\tp.dt_pedido,\n"
					+ "\tp.dt_entrega,\n"
					+ "\tp.nro_pedido,\n"
					+ "\tp.tipo_ped,\n"
					+ "\tp.status_ped,\n"
					+ "\tp.vlr_total,\n"
					+ "\te.nome, e.nome_fantasia, e.referencia, e.ds_cidade, e.iduf\n"
					+ "from\n"
					+ "\tpedidos p\n"
					+ "\tleft join empresas e on e.idempresa = p.idempresa\n"
					+ "where\n"
					+ "  p.idusuario = ?\n"
					+ filter)
					.concat(order).concat("limit 200");
			SQLiteDatabase db = DatabaseHelper.getInstance(adapter.context).getReadableDatabase();
			// Only the logged-in user's orders are read; the argument array has one entry per
			// placeholder, adding the pattern only when a like clause exists.
			String userId = String.valueOf(AppUtils.getLoggedUserId(adapter.getContext()));
			String[] args = filter.isEmpty() ? new String[]{userId} : new String[]{userId, pattern};
			Cursor cursor = db.rawQuery(sql, args);
			List<SyncRecord3> orders = new ArrayList<>();
			// Null text columns are stored as empty strings, and null dates build an AppDate from
			// an empty string.
			if (cursor.moveToFirst()) {
				do {
					SyncRecord3 record3 = new SyncRecord3();
					record3.orderId = cursor.getLong(cursor.getColumnIndex("idpedido"));
					record3.companyId = cursor.getLong(cursor.getColumnIndex("idempresa"));
					record3.amount = cursor.getDouble(cursor.getColumnIndex("vlr_total"));
					String nroPedido = cursor.getString(cursor.getColumnIndex("nro_pedido"));
					record3.orderNumber = nroPedido == null ? "" : nroPedido;
					String dtPedido = cursor.getString(cursor.getColumnIndex("dt_pedido"));
					record3.orderDate = new AppDate(dtPedido == null ? "" : dtPedido);
					String dtEntrega = cursor.getString(cursor.getColumnIndex("dt_entrega"));
					record3.deliveryDate = new AppDate(dtEntrega == null ? "" : dtEntrega);
					cursor.getString(cursor.getColumnIndex("tipo_ped"));
					cursor.getString(cursor.getColumnIndex("status_ped"));
					cursor.getString(cursor.getColumnIndex("referencia"));
					String nome = cursor.getString(cursor.getColumnIndex("nome"));
					record3.name = nome == null ? "" : nome;
					String nomeFantasia = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
					record3.tradeName = nomeFantasia == null ? "" : nomeFantasia;
					String iduf = cursor.getString(cursor.getColumnIndex("iduf"));
					record3.stateCode = iduf == null ? "" : iduf;
					String dsCidade = cursor.getString(cursor.getColumnIndex("ds_cidade"));
					record3.cityName = dsCidade == null ? "" : dsCidade;
					orders.add(record3);
				} while (cursor.moveToNext());
			}
			// The cursor is closed before returning; at most 200 orders come back because of the
			// limit clause.
			cursor.close();
			filterResults.values = orders;
			filterResults.count = orders.size();
		}
		return filterResults;
	}

	@Override
	public void publishResults(CharSequence contraint, FilterResults results) {
		// Old rows are always cleared first, so null values leave the list empty; ArrayAdapter's
		// change notification then refreshes the attached views.
		adapter.clear();
		if (results.values != null) {
			adapter.addAll((List<SyncRecord3>) results.values);
		}
	}
}
}
