/*
 * Takes the categories picked in a dialog, stores their joined names in target.owner and joined
 * ids in target.notes, and shows the names in the categories field.
 */
package com.lannotro.vendas.finan;

import app.sales.db.Category;
import app.util.AppUtils2;
import app.util.ItemsListener;

import java.util.List;

public class BrandsCallback implements ItemsListener {
	
	public final PickClickListener owner;

	public BrandsCallback( PickClickListener owner ) {
		
		this.owner = owner;
	}
	
	@Override
	public void onItemsLoaded(List<Category> categories) {
		
		owner.target.owner = AppUtils2.joinNames(categories);

		owner.target.notes =  AppUtils2.joinCategoryIds(categories);
		
		owner.t_categorias.setText( owner.target.owner );
		
	} 
	
}
