/*
 * Supplies the base group adapter with per-group totals from a precomputed map, and opens the
 * order screen when a child row is tapped.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.Intent;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.report.Quantity;
import app.sales.db.Order2;
import app.sales.productsearch.OrderGroupAdapter;

import java.util.List;
import java.util.Map;

/**
 * Orders of one day grouped by name (account/company in HomeVendasMesGraficoActivity, customer in
 * HomeVendasPorVendedorActivity). A group row shows the name, the number of orders and the summed
 * value; a child row shows one order, and tapping it opens the order.
 */
public class VendasDiaExpandableAdapter extends OrderGroupAdapter {
	public final Map<String, Quantity> quantitiesByGroup;

	public VendasDiaExpandableAdapter(Activity activity, List<String> groups, Map<String, List<Order2>> ordersByGroup,
			Map<String, Quantity> totalsByGroup) {
		// The last two base arguments are null; group totals come from quantitiesByGroup through
		// totalOf.
		super(activity, groups, ordersByGroup, null, null);
		this.quantitiesByGroup = totalsByGroup;
	}

	@Override
	protected double totalOf(String group) {
		// A null map or an unknown group gives 0, so a name missing from totalsByGroup shows a
		// total of 0.
		Quantity total = quantitiesByGroup == null ? null : quantitiesByGroup.get(group);
		return total != null ? total.value : 0d;
	}

	/** Opens the tapped order. */
	@Override
	protected void onOrderTapped(Order2 order) {
		Intent intent = new Intent(activity, PedidoVendaActivity2.class);
		// The tapped order's id travels in the "idpedido" extra.
		intent.putExtra("idpedido", order.orderId);
		activity.startActivity(intent);
	}
}
