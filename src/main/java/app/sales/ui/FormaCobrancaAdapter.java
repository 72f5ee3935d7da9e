/*
 * Turns PaymentMethod items into rows for both the list and the drop-down views, reusing inflated
 * rows through a holder kept in the row's tag. Each bind writes the reference and description and
 * recomputes every marker's visibility from the method's flags. When a ValueListener is set, the
 * overflow icon opens a popup menu. Choosing delete there hands that row's PaymentMethod to the
 * listener with R.id.action_excluir as the key.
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
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.ValueListener;
import app.sales.db.PaymentMethod;
import app.util.AppUtils;

public class FormaCobrancaAdapter extends ArrayAdapter<PaymentMethod> {
	
	public Context context;
	/**
	 * Optional. While null, the overflow icon is hidden, so the delete menu cannot be reached.
	 */
	public ValueListener listener;
	
	/**
	 * Lookups cached on a row's tag, so recycled rows skip findViewById.
	 */
	public static class FormaCobrancaHolder {
		public TextView idText;
		public TextView descText;
		public TextView inactiveText;
		public ImageView boletoIcon;
		public ImageView webIcon;
		public ImageView siteIcon;
		public ImageView overflowIcon;
	}
	
	public FormaCobrancaAdapter(Context context) {
		super(context, 0);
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
		PaymentMethod model = this.getItem(position);
		
		// A missing item returns the convert view as given, which may be null.
		if (model == null) return view;
		
		FormaCobrancaHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.row_forma_cobranca,
					parent, false);
			holder = new FormaCobrancaHolder();
			holder.idText = (TextView) view.findViewById(R.id.txt_codigo_fc);
			holder.descText = (TextView) view.findViewById(R.id.txt_dscob);
			holder.inactiveText = (TextView) view.findViewById(R.id.txt_row_inativo);
			holder.boletoIcon = (ImageView) view.findViewById(R.id.img_boleto);
			holder.webIcon = (ImageView) view.findViewById(R.id.img_integrado_web);
			holder.siteIcon = (ImageView) view.findViewById(R.id.img_integrado_site);
			holder.overflowIcon = (ImageView) view.findViewById(R.id.img_menu_overflow);
			view.setTag(holder);
		} else {
			holder = (FormaCobrancaHolder) view.getTag();
		}
		
		// reference is set directly as text, without String.valueOf.
		holder.idText.setText(model.reference);
		holder.descText.setText(model.description);
		
		// Empty or "S" counts as active and hides the inactive label; any other value shows it.
		holder.inactiveText
			.setVisibility(((model.active.equals("S") || model.active.equals("")) ? View.GONE : View.VISIBLE));
		// The boleto marker follows isSynced(), not a boleto field.
		holder.boletoIcon.setVisibility(model.isSynced() ? View.VISIBLE : View.GONE);
		holder.webIcon
			.setVisibility((model.sidCobranca.length() > 0) && AppUtils.isCachedFlagSet() ? View.VISIBLE : View.GONE);
		// Shown only when dueDays is positive; zero or negative hides it.
		holder.siteIcon.setVisibility((model.dueDays > 0 ? View.VISIBLE : View.GONE));
		holder.overflowIcon.setVisibility(this.listener == null ? View.GONE : View.VISIBLE);
		// A listener is rebuilt per bind, so a recycled row deletes the method it currently
		// displays.
		holder.overflowIcon.setOnClickListener(new FormaCobrancaMenuListener(model));
		
		// The parent's tag holds the last item bound, which is not necessarily the selected one.
		parent.setTag(model);
		
		return view;
	}
	
	/**
	 * Popup handler for one payment method; target is captured when the row is bound.
	 */
	public class FormaCobrancaMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

		public Object target;
		
		public FormaCobrancaMenuListener(Object target) {
			this.target = target;
		}
		
		@Override
		public void onClick(View v) {
			PopupMenu popup = new PopupMenu(getContext(), v);
			
			// The cast requires the adapter's context to be an Activity. The same options menu
			// resource as the payment-term rows is inflated.
			MenuInflater inflater = ((Activity)FormaCobrancaAdapter.this.getContext()).getMenuInflater();
	        inflater.inflate(R.menu.menu_opcoes_cond_pagto, popup.getMenu());
	        
	        popup.setOnMenuItemClickListener(this);
	        popup.show();
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.action_excluir) {
				listener.onValueChanged(R.id.action_excluir, target);
			}
			// Returns false for every item, so the click is reported as not consumed.
			return false;
		}
		
	}

}
