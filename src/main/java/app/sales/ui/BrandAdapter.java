/*
 * Binds Brand items to list or spinner rows, inflating each row once and caching its child views
 * in a holder stored as the row's tag. Each bind shows the code, the name, an inactive label and
 * status icons, and attaches a new popup listener for that brand. The overflow icon shows only
 * when deleteListener is set, and choosing the delete entry passes the menu item id and the brand
 * to that listener.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.ValueListener;
import app.sales.db.Brand;
import app.util.AppUtils;

public class BrandAdapter extends ArrayAdapter<Brand> {

	public Context context;
	/**
	 * Receives delete requests from the row menu. While it is null, the overflow icon stays
	 * hidden, so the menu cannot be opened.
	 */
	public ValueListener deleteListener;
	
	public BrandAdapter(Context context, int layout)
	{
		super(context, layout);
		this.context = context;
	}
	
	public View getRowView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		Brand item = getItem(position);
		// With no item, the recycled view is returned unchanged, and that view may be null.
		if (item == null) {
			return convertView;
		}
		BrandRowHolder holder;
		if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_marca, 
            		parent, false); 	
            holder = new BrandRowHolder();
            holder.codeView = ((TextView)row.findViewById(R.id.txt_codigo_marca));
            holder.nameView = (TextView)row.findViewById(R.id.txt_dsmarca);
            holder.inactiveView = (TextView)row.findViewById(R.id.txt_row_inativo);
            holder.webIcon = (ImageView)row.findViewById(R.id.img_integrado_web);
            holder.siteIcon = (ImageView)row.findViewById(R.id.img_integrado_site);
            holder.catalogIcon = (ImageView)row.findViewById(R.id.img_marca_catcatalogo);
            holder.menuIcon = (ImageView)row.findViewById(R.id.img_menu_overflow);
            row.setTag(holder);
        } else {
        	holder = (BrandRowHolder) row.getTag();
        }
		holder.codeView.setText(item.reference);
		holder.nameView.setText(item.name);
		if (!item.isActive()) {
			holder.inactiveView.setVisibility(View.VISIBLE);
		} else {
			holder.inactiveView.setVisibility(View.GONE);
		}
		// The web icon needs both a non-empty sidMarca and the cached app flag. A brand with webId
		// 0 or less hides the site icon.
		holder.webIcon.setVisibility(
				item.sidMarca.length() > 0 && AppUtils.isCachedFlagSet() ? View.VISIBLE : View.GONE
			);
		holder.siteIcon.setVisibility(
				item.webId > 0 ? View.VISIBLE : View.GONE
			);
		holder.catalogIcon.setVisibility(View.GONE);
		holder.menuIcon.setVisibility(deleteListener == null ? View.GONE : View.VISIBLE);
		// A new listener is set on every bind, so a recycled row's menu acts on the brand the row
		// now shows.
		holder.menuIcon.setOnClickListener(new BrandMenuListener(item));
		
        return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getRowView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getRowView(position, convertView, parent);
	}


	public static class BrandRowHolder {
		public TextView codeView;
		public TextView nameView;
		public TextView inactiveView;
		public ImageView webIcon;
		public ImageView siteIcon;
		public ImageView catalogIcon;
		public ImageView menuIcon;
	}
	
	public class BrandMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

		public Object item;

		public BrandMenuListener(Object item)
		{
			this.item = item;
		}


		@Override
		public void onClick(View v) {
			// Casts the adapter context to Activity to get its menu inflater, so the adapter must
			// be built with an Activity context.
			PopupMenu popup = new PopupMenu(getContext(), v);
			((Activity) getContext()).getMenuInflater().inflate(R.menu.menu_opcoes_cond_pagto, popup.getMenu());
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Only the delete entry reaches deleteListener, with the menu item id and the bound
			// brand. The method returns false for every entry.
			if (item.getItemId() == R.id.action_excluir) {
				deleteListener.onValueChanged(item.getItemId(), this.item);
			}
			return false;
		}
	}
}
