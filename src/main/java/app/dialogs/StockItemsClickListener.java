/*
 * On each click, copies the product dialog's currently selected items into StockItem rows and
 * shows them in a new list dialog that has only an OK button. Rows are rebuilt on every click, so
 * the list reflects the selection at that moment, in the map's iteration order. With no selection
 * the list is empty.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.StockItem;

import java.util.ArrayList;
import java.util.Map;

import app.sales.db.OrderItem2;
import app.sales.productsearch.StockItemsAdapter;

public class StockItemsClickListener implements View.OnClickListener
{
	public final DocumentProductDialog dialog;
	
	public StockItemsClickListener(DocumentProductDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		StockItemsAdapter adapter = new StockItemsAdapter(this.dialog.activity);
		
		ArrayList<StockItem> itemList = new ArrayList<StockItem>();
		OrderItem2 orderItem;
		StockItem stockItem;
		
		for (Map.Entry<Long, OrderItem2> entry : this.dialog.selectedItems.entrySet())
		{
			orderItem = entry.getValue();
			stockItem = new StockItem();
			
			stockItem.id = orderItem.headerId;
			stockItem.code = orderItem.gradeRecord.reference;
			stockItem.description = orderItem.gradeRecord.code;
			stockItem.unitPrice = orderItem.quantity;
			stockItem.quantity = orderItem.netValue;
			
			itemList.add(stockItem);
		}
		
		adapter.addAll(itemList);
		
		AlertDialog stockDialog = new AlertDialog.Builder(this.dialog.activity)
			.setTitle(VMApp.getResourceString(R.string.itens))
			.setPositiveButton(android.R.string.ok, null)
			.create();
		
		
		LayoutInflater inflater = this.dialog.activity.getLayoutInflater();
		View content = inflater.inflate(R.layout.dialog_stock_items, null);
		
		stockDialog.setView(content);
		
		// The adapter is filled before it is attached, so the list is complete when the dialog
		// appears.
		ListView listView = content.findViewById(R.id.lvStockItens);
		listView.setAdapter(adapter);
		
		stockDialog.show();
	}
}
