/*
 * Takes the brands picked in a dialog, stores AppUtils2.joinPaymentCodes of them in target.owner
 * and their joined ids in target.notes, then shows owner in the brands field.
 */
package com.lannotro.vendas.finan;

import app.sales.db.Brand;
import app.util.AppUtils2;
import app.util.ListCallback;

import java.util.List;

public class CategoriesCallback implements ListCallback {
	
	public final PickClickListener owner;
	
	public CategoriesCallback( PickClickListener owner ) {
		
		this.owner = owner;
	}

	@Override
	public void onItemsReady(List<Brand> b) {
		
		owner.target.owner = AppUtils2.joinPaymentCodes(b);	

		owner.target.notes =  AppUtils2.joinBrandIds(b);

		owner.t_marcas.setText( owner.target.owner );
		
	}
	
}
