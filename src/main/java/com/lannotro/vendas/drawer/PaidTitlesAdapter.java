/*
 * Binds settlements to two-line rows, building both lines from whichever fields are present. Each
 * bind also sets the long-press listener that passes the settlement to onDeleteSettlement.
 */
package com.lannotro.vendas.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.listener.OrderTransmitListener;
import app.sales.db.PaymentSettlement;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Settlements (baixas) listed by TitulosBaixas2Activity: company and title number on the first
 * line, payment date, method and amount on the second. A long press asks the listener to delete
 * the settlement (onDeleteSettlement).
 */
public class PaidTitlesAdapter extends ArrayAdapter<PaymentSettlement> {
	public final OrderTransmitListener listener;

	public PaidTitlesAdapter(Context context, OrderTransmitListener listener) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<PaymentSettlement>());
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one, and otherwise inflates the two-line layout
		// itself.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final PaymentSettlement item = getItem(position);
		if (item == null) return view;
		// A missing title record or number leaves number blank, so text1 shows only the company.
		String number = item.titleRecord != null && item.titleRecord.number != null ? item.titleRecord.number : "";
		String company = item.getRelatedRecord().displayNameTrade();
		((TextView) view.findViewById(android.R.id.text1)).setText(number.isEmpty() ? company : number + " - " + company);
		// The date part is formatted only when both settlementDate and its date are set; otherwise
		// it is blank.
		String date = item.settlementDate != null && item.settlementDate.date != null ? item.settlementDate.toDisplayString() : "";
		String method = item.paymentMethod != null ? item.paymentMethod : "";
		((TextView) view.findViewById(android.R.id.text2)).setText(
				(date + "  " + method).trim() + "  " + AppUtils.formatCurrency(item.settledAmount));
		// Set again on every bind, so a reused row deletes the item it now shows.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) listener.onDeleteSettlement(item);
				return true;
			}
		});
		return view;
	}
}
