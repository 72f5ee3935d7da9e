/*
 * Holds the activity as the Callback given to the card adapter; the interface declares no methods.
 */
package com.lannotro.vendas.drawer;

public class DefaultCallback implements HomeCartoesActivity.Callback {

	public final HomeCartoesActivity activity;

	public DefaultCallback(HomeCartoesActivity activity) {
		this.activity = activity;
	}
}
