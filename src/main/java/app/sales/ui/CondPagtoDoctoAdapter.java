/*
 * Shows PaymentTerm items for both the list and the drop-down views, with only the reference,
 * description and describe() text of each term. It reuses inflated rows through a holder kept in
 * the row's tag. It adds no status markers, no menu and no listener.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.PaymentTerm;

public class CondPagtoDoctoAdapter extends ArrayAdapter<PaymentTerm> {
	
	public Context context;
	
	public static class CondPagtoDoctoHolder {
		public TextView idText;
		public TextView descText;
		public TextView daysText;
	}
	
	public CondPagtoDoctoAdapter(Context context, int resource) {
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
		
		// A missing item returns the convert view as given, which may be null.
		if (model == null) return view;
		
		CondPagtoDoctoHolder holder;
		// Inflates and caches lookups only for a fresh row. A recycled row must have been built by
		// this method, or the cast of its tag fails.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.row_cond_pagto_docto,
					parent, false);
			holder = new CondPagtoDoctoHolder();
			holder.idText = (TextView) view.findViewById(R.id.txt_idcond_pagto);
			holder.descText = (TextView) view.findViewById(R.id.txt_dscond_pagto);
			holder.daysText = (TextView) view.findViewById(R.id.txt_dias_vencimento);
			view.setTag(holder);
		} else {
			holder = (CondPagtoDoctoHolder) view.getTag();
		}
		
		holder.idText.setText(String.valueOf(model.reference));
		holder.descText.setText(model.description);
		// describe() supplies the due-days text, built by PaymentTerm.
		holder.daysText.setText(model.describe());
		
		return view;
	}
	
}
