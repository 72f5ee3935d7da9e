/*
 * Lists order drafts with a check mark whose state lives in each OrderDraft, not in the ListView.
 * The row click flips that flag and the mark together, and a long press passes the draft to the
 * listener.
 */
package com.lannotro.vendas.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import app.listener.OrderClickListener;
import app.listener.OrderDraft;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Orders offered for the grouped PDF (HomeLstGrupoPDFActivity). Each row shows the order title and
 * value with a check mark; tapping the row toggles OrderDraft.selected, a long press hands the
 * order to the listener (which opens the customer's history).
 */
public class OrderDraftAdapter extends ArrayAdapter<OrderDraft> {
	public final OrderClickListener listener;

	public OrderDraftAdapter(Context context, OrderClickListener listener) {
		// simple_list_item_multiple_choice makes text1 a CheckedTextView, which getView casts to.
		super(context, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, new ArrayList<OrderDraft>());
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter reuses or inflates the row, and the text it sets is replaced below.
		View view = super.getView(position, convertView, parent);
		final OrderDraft item = getItem(position);
		if (item == null) return view;
		final CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
		String title = item.title != null ? item.title : item.label;
		text.setText(title + "  " + AppUtils.formatCurrency(item.amount));
		// A null selected counts as unchecked.
		text.setChecked(item.selected != null && item.selected);
		// Listeners are set on every bind because a reused row would otherwise act on its previous
		// item.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null becomes true, and true and false swap.
				item.selected = !(item.selected != null && item.selected);
				text.setChecked(item.selected);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) listener.onOrderClicked(item);
				// Returning true consumes the long press, so the toggle does not also fire.
				return true;
			}
		});
		return view;
	}
}
