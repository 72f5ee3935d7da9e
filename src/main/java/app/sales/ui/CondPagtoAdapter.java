/*
 * Turns PaymentTerm items into rows for both the closed list and the drop-down of an ArrayAdapter,
 * and reuses inflated rows through a view holder stored in each row's tag. Each bind writes the
 * term's reference, description and describe() text, and recomputes the visibility of every status
 * marker. When a ValueListener is set, the overflow icon opens a popup menu. Choosing the delete
 * entry reports that row's PaymentTerm to the listener with R.id.action_excluir as the key.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.ValueListener;
import app.sales.db.PaymentTerm;
import app.util.AppUtils;

public class CondPagtoAdapter extends ArrayAdapter<PaymentTerm> {
	
	public Context context;
	/**
	 * Optional. While null, the overflow icon is hidden, so no delete request can be raised from a
	 * row.
	 */
	public ValueListener listener;
	
	/**
	 * Cached lookups for one inflated row, so a recycled row skips findViewById.
	 */
	public static class CondPagtoHolder {
		public TextView idText;
		public TextView descText;
		public TextView daysText;
		public TextView inactiveText;
		public View iconUpdated;
		public View iconSynced;
		public View overflowIcon;
	}
	
	public CondPagtoAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		return buildRow(position, view, parent);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return buildRow(position, view, parent);
	}
	
	public View buildRow(int position, View view, ViewGroup parent) {
		PaymentTerm model = this.getItem(position);
		
		// A missing item returns the convert view untouched, which may itself be null.
		if (model == null) return view;
		
		CondPagtoHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.row_cond_pagto,
					parent, false);
			holder = new CondPagtoHolder();
			holder.idText = (TextView) view.findViewById(R.id.txt_idcond_pagto);
			holder.descText = (TextView) view.findViewById(R.id.txt_dscond_pagto);
			holder.daysText = (TextView) view.findViewById(R.id.txt_dias_vencimento);
			holder.inactiveText = (TextView) view.findViewById(R.id.txt_row_inativo);
			holder.iconUpdated = view.findViewById(R.id.img_integrado_web);
			holder.iconSynced = view.findViewById(R.id.img_integrado_site);
			holder.overflowIcon = view.findViewById(R.id.img_menu_overflow);
			view.setTag(holder);
		} else {
			holder = (CondPagtoHolder) view.getTag();
		}
		
		holder.idText.setText(String.valueOf(model.reference));
		holder.descText.setText(model.description);
		holder.daysText.setText(model.describe());
		
		// Active "S" or empty hides the inactive label; any other value, such as "N", shows it.
		holder.inactiveText
			.setVisibility(((model.active.equals("S") || model.active.equals("")) ? View.GONE : View.VISIBLE));
		// Both conditions must hold: a non-empty sidcondpagto and the cached flag from AppUtils.
		holder.iconUpdated
			.setVisibility((model.sidcondpagto.length() > 0) && AppUtils.isCachedFlagSet() ? View.VISIBLE : View.GONE);
		holder.iconSynced.setVisibility((model.webId > 0 ? View.VISIBLE : View.GONE));
		holder.overflowIcon.setVisibility(this.listener == null ? View.GONE : View.VISIBLE);
		// A new listener on every bind, so a recycled row always targets the term it now shows,
		// not the one it showed before.
		holder.overflowIcon.setOnClickListener(new CondPagtoMenuListener(model));
		
		// The parent's tag ends up holding whichever item was bound last, which is not necessarily
		// the selected one.
		parent.setTag(model);
		
		return view;
	}
	
	/**
	 * Opens the options menu for one term and forwards the delete choice; target is fixed when the
	 * row is bound.
	 */
	public class CondPagtoMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

		public Object target;
		
		public CondPagtoMenuListener(Object target) {
			this.target = target;
		}
		
		@Override
		public void onClick(View v) {
			PopupMenu popup = new PopupMenu(getContext(), v);
			
			// The cast requires the adapter's context to be an Activity, since its menu inflater
			// is used.
			MenuInflater inflater = ((Activity)CondPagtoAdapter.this.getContext()).getMenuInflater();
	        inflater.inflate(R.menu.menu_opcoes_cond_pagto, popup.getMenu());
	        
	        popup.setOnMenuItemClickListener(this);
	        popup.show();
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.action_excluir) {
				listener.onValueChanged(R.id.action_excluir, target);
			}
			// Returns false for every item, which reports the click as not consumed.
			return false;
		}
		
	}

}
