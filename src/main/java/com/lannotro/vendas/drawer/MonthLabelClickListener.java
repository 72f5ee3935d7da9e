/*
 * Passes a click on the month label on to the navigation listener it was built with, using the
 * same view, so the label acts like any other navigation target that is not the left arrow.
 */
package com.lannotro.vendas.drawer;

import android.view.View;

/**
 * Click on the month label of the month navigators (HomeLstBaixasFragment, HomeLancSubCategoriasActivity):
 * it is handed to the screen's month navigation listener, which moves to the next month for any
 * view other than the left arrow.
 */
public class MonthLabelClickListener implements View.OnClickListener {
	public final View.OnClickListener navigation;

	public MonthLabelClickListener(View.OnClickListener navigation) {
		this.navigation = navigation;
	}

	@Override
	public void onClick(View view) {
		// A null navigation listener leaves the label doing nothing.
		if (navigation != null) {
			navigation.onClick(view);
		}
	}
}
