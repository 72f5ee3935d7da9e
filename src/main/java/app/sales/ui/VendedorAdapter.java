/*
 * Shows sellers in a list or dropdown, using one row layout for both the closed view and the
 * dropdown entries through buildView. The seller returned by Seller.loadCurrent at construction is
 * remembered by id and marked with a visible left bar. Rows are recycled, with their child views
 * cached in a VendedorHolder tag.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Seller;

public class VendedorAdapter extends ArrayAdapter<Seller> {

	public Context context;
	/**
	 * Stays 0 when there is no current seller, so then no row is marked unless a seller has id 0.
	 */
	public long selectedId;

	public VendedorAdapter(Context context) {
		super(context, 0);
		this.context = context;
		Seller seller = Seller.loadCurrent();
		if (seller != null) {
			selectedId = seller.id;
		}
	}

	public static class VendedorHolder {
		public TextView codigo;
		public TextView descricao;
		public TextView tipo;
		public TextView inativo;
		public ImageView integradoIcon;
		public View leftMarker;
		public View bloqueio;
	}

	public View buildView(int position, View convertView, ViewGroup parent) {
		final VendedorAdapter.VendedorHolder holder;
		final Seller item = getItem(position);
		if (item == null) return convertView;

		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.row_selecao_vendedor, parent, false);
			holder = new VendedorAdapter.VendedorHolder();
			holder.codigo = (TextView) convertView.findViewById(R.id.txt_codigo);
			holder.descricao = (TextView) convertView.findViewById(R.id.txt_ds);
			holder.tipo = (TextView) convertView.findViewById(R.id.txt_tipo);
			holder.inativo = (TextView) convertView.findViewById(R.id.txt_row_inativo);
			holder.integradoIcon = (ImageView) convertView.findViewById(R.id.img_integrado_site);
			holder.leftMarker = convertView.findViewById(R.id.vw_left_marker);
			holder.bloqueio = convertView.findViewById(R.id.tag_bloqueio);


			//Define a tag da vista com o holder.
			convertView.setTag(holder);

		} else {
			holder = (VendedorAdapter.VendedorHolder) convertView.getTag();
		}

		// INVISIBLE rather than GONE keeps the marker's space, so marked and unmarked rows stay
		// aligned.
		holder.leftMarker.setVisibility((item.id == selectedId) ? View.VISIBLE : View.INVISIBLE);
		holder.codigo.setText(item.title);
		holder.descricao.setText(item.fullName());
		holder.tipo.setText(item.roleName());
		holder.tipo.setBackgroundResource(item.iconResource());
		holder.bloqueio.setVisibility(item.isBlocked() ? View.VISIBLE : View.GONE);
		// The blocked tag shows only for blocked sellers and the inactive label only for inactive
		// ones; integradoIcon takes whatever visibility constant the seller supplies.
		holder.inativo.setVisibility(item.isActive() ? View.GONE : View.VISIBLE);
		holder.integradoIcon.setVisibility(item.visibility());
		return convertView;
	}

	/**
	 * Dropdown entries use the same row as the closed view.
	 */
	@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView, parent);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView, parent);
	}
}
