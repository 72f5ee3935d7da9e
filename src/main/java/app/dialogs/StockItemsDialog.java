/*
 * When clicked, lists the product search's selected items in a read-only dialog. Each time it is
 * clicked, it builds a new adapter and dialog from the host's selectedItems map at that moment.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import app.sales.db.OrderItem3;
import app.sales.productsearch.StockItemsAdapter;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.StockItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class StockItemsDialog implements View.OnClickListener {
  public final ProductSearchDialog host;

  public StockItemsDialog(ProductSearchDialog host) {
    this.host = host;
  }

  @Override public void onClick(View view) {
    StockItemsAdapter adapter = new StockItemsAdapter(this.host.activity);
    ArrayList<StockItem> items = new ArrayList<>();
    // Rows follow the map's iteration order. Each OrderItem3 is copied field by field into a
    // StockItem exactly as the assignments below write it.
    Iterator<Map.Entry<Long, OrderItem3>> it = this.host.selectedItems.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<Long, OrderItem3> next = it.next();
      OrderItem3 orderItem3 = next.getValue();
      StockItem item = new StockItem();
      item.id = orderItem3.materialId;
      item.code = orderItem3.order.reference;
      item.description = orderItem3.order.code;
      item.unitPrice = orderItem3.quantity;
      item.quantity = orderItem3.totalValue;
      items.add(item);
    }
    adapter.addAll(items);
    // The OK button has no listener, so it just closes the dialog.
    AlertDialog dialog = new AlertDialog.Builder(this.host.activity)
                         .setTitle(VMApp.resString(R.string.itens))
                         .setPositiveButton(android.R.string.ok, null)
                         .create();
    View dialogView = this.host.activity.getLayoutInflater().inflate(R.layout.dialog_stock_items, null);
    dialog.setView(dialogView);
    ListView lvStockItens = (ListView) dialogView.findViewById(R.id.lvStockItens);
    lvStockItens.setAdapter(adapter);
    dialog.show();
  }}
