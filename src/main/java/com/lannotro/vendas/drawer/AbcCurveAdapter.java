/*
 * Fills the two text lines of a standard list row from each Amounts item. The first line joins
 * item.name and item.code. The second shows item.notes as the curve class, item.amount as
 * currency, and item.tax and item.discount as percentages. Rows are recycled through convertView,
 * and the adapter starts empty.
 */
package com.lannotro.vendas.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.sales.db.Amounts;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the ABC curve list (HomeCurbaABCActivity), one per client or product as built by
 * FinanView20ABCGrafico.buildChartData: code and name on the first line; class (A/B/C), value,
 * share and cumulative share on the second.
 */
public class AbcCurveAdapter extends ArrayAdapter<Amounts> {

	public AbcCurveAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<Amounts>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Amounts item = getItem(position);
		// A null item returns the row as it was, so a recycled row keeps its old text.
		if (item == null) return view;
		TextView title = view.findViewById(android.R.id.text1);
		TextView detail = view.findViewById(android.R.id.text2);
		// item.name goes first on the title line and item.code second. When item.name is null or
		// empty, only item.code is shown.
		String code = item.name == null ? "" : item.name;
		String name = item.code == null ? "" : item.code;
		title.setText(code.isEmpty() ? name : code + " - " + name);
		String curveClass = item.notes == null ? "" : item.notes;
		// Uses the device locale, so a tax of 12.5 prints as "12.50%" with a dot or a comma
		// depending on the locale. The %% produces a literal percent sign.
		detail.setText(String.format(Locale.getDefault(), "%s  %s  %.2f%%  (%.2f%%)",
				curveClass, AppUtils.formatCurrency(item.amount), item.tax, item.discount));
		return view;
	}
}
