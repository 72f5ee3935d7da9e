/*
 * Fills the two text lines of a standard list row from each ItemPricing item. The first line shows
 * the product reference and description, followed by the item name in parentheses. The second line
 * shows five values from the pricing fields. Rows are recycled through convertView.
 */
package com.lannotro.vendas.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.sales.db.ItemPricing;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the purchase-need report (HomeLstNecessCompraFragment): product and brand on the first
 * line; quantity to buy, minimum/maximum stock, cost total and sales total on the second.
 */
public class ItemAdapter extends ArrayAdapter<ItemPricing> {

	/**
	 * Starts with an empty list; rows appear once items are added to the adapter.
	 */
	public ItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<ItemPricing>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ItemPricing item = getItem(position);
		// A null item returns the row as it was, so a recycled row keeps its old text.
		if (item == null) return view;
		// With no product, the first line shows just the name, or nothing at all. On the second
		// line, listPrice is shown as "Comprar", discountPrice as "Mín" and costPrice as "Máx",
		// each with two decimals, while finalPrice and maxPrice are formatted as currency.
		String product = item.product != null ? item.product.reference + " - " + item.product.description : "";
		((TextView) view.findViewById(android.R.id.text1)).setText(
				item.name == null || item.name.isEmpty() ? product : product + " (" + item.name + ")");
		((TextView) view.findViewById(android.R.id.text2)).setText(String.format(Locale.getDefault(),
				"Comprar: %.2f  Mín: %.2f  Máx: %.2f  Custo: %s  Venda: %s",
				item.listPrice, item.discountPrice, item.costPrice,
				AppUtils.formatCurrency(item.finalPrice), AppUtils.formatCurrency(item.maxPrice)));
		return view;
	}
}
