/*
 * Runs on the UI thread after CartoesLoader: fades in the month label, swaps the adapter's
 * contents for the freshly computed accounts and makes the list redraw.
 */
package com.lannotro.vendas.drawer;

import app.util.AnimationHelper;

import java.util.List;

public class CartoesUiUpdate implements Runnable {

	public final CartoesLoader loader;
	public final List accounts;

	public CartoesUiUpdate(CartoesLoader l, List accounts) {
		loader = l;
		this.accounts = accounts;
	}

	@Override
	public void run() {
		AnimationHelper.fadeIn(loader.owner, loader.activity.monthText);
		loader.activity.adapter.clear();
		loader.activity.adapter.addAll(accounts);
		loader.activity.adapter.notifyDataSetInvalidated();
	}

}
