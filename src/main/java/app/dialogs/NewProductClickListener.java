/*
 * On click, opens an AddProductDialog over the product dialog's activity, titled with the
 * product-registration string.
 */
package app.dialogs;

import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.OrderSavedListener;
import app.sales.db.Product;

public class NewProductClickListener implements View.OnClickListener
{
	public final DocumentProductDialog dialog;
	
	public NewProductClickListener(DocumentProductDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		// The save listener is empty, so a product saved in that dialog is not passed back to the
		// DocumentProductDialog.
		AddProductDialog addDialog = new AddProductDialog(dialog.activity, new OrderSavedListener() {
			@Override
			public void onOrderSaved(Product product) {}
		});
		
		String message = VMApp.getResourceString(R.string.cadastrar_produto);
		
		addDialog.dialog.setTitle(message);
		addDialog.show();
	}
}
