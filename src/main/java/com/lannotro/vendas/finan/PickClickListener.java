/*
 * Opens a picker for the meta dialog's brand or category selection, depending on which radio
 * button is checked, and preselects the ids already stored in target.notes. The picker's callback
 * writes the new selection back to the same target and text field, so one listener serves both add
 * buttons.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.sales.db.SalesTarget;
import app.util.AppUtils;
import app.util.BrandPickerDialog;
import app.util.CategoryPickerDialog;

public final class PickClickListener implements View.OnClickListener {
	public final RadioButton rb_categorias;
	public final Activity act;
	public final SalesTarget target;
	public final EditText t_categorias;
	public final RadioButton rb_marcas;
	public final EditText t_marcas;

	public PickClickListener(RadioButton rb_categorias, Activity act,
			SalesTarget target, EditText t_categorias, RadioButton rb_marcas,
			EditText t_marcas) {
		this.rb_categorias = rb_categorias;
		this.act = act;
		this.target = target;
		this.t_categorias = t_categorias;
		this.rb_marcas = rb_marcas;
		this.t_marcas = t_marcas;
	}

	@Override
	public void onClick(View v) {

		// The two checks are independent; with neither radio button checked, as for all-sales
		// targets, a click opens nothing.
		if (rb_categorias.isChecked()) {

			CategoryPickerDialog d = new CategoryPickerDialog( act
					, 
					new BrandsCallback(this)
				);
			
			d.selectedIds = AppUtils.splitToLongList( target.notes );
			d.showDialog();
		}

		if (rb_marcas.isChecked()) {

			BrandPickerDialog d = new BrandPickerDialog( act
					, 
					new CategoriesCallback(this)
				);
	
			d.selectedIds = AppUtils.splitToLongList( target.notes );
					d.show();
	
		}
	}


}
