/*
 * For each item of the current order, looks up the product by materialId and attaches a new
 * ProductSnapshot. The snapshot is copied from the product when it exists and left at its defaults
 * when it does not. The runnable then switches to the UI thread to show the item count and gross
 * value. If the order is not editable, it also calls setFieldsEnabled.
 */
package app.sales.ui;

import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem3;
import app.sales.db.Product;
import app.sales.db.ProductSnapshot;
import app.util.AppUtils;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import java.util.Locale;

/**
 * Load the product snapshots of the order items, then refresh the header panel
 * and enable/disable dependent UI elements
 */
public class PedidoLoadTask implements Runnable {
    public final PedidoVendaActivity2 activity;

    /**
     *
     * @param activity the order activity
     */
    public PedidoLoadTask(PedidoVendaActivity2 activity) { this.activity = activity; }

    @Override
    public void run() {
        DatabaseHelper helper = DatabaseHelper.getInstance(activity.getApplicationContext());
        // Every item gets a new snapshot even when its product is missing, so item.order is never
        // null after this loop.
        for (OrderItem3 item : activity.state.pedido.items) {
            Product aux = helper.getProduct(item.materialId);
            item.order = new ProductSnapshot();
            if (aux != null) item.order.copyFrom(aux);
        }
        // Views are touched only inside runOnUiThread, so run itself may execute on a worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Three items show as "# 3". Locale.US keeps the digits in ASCII.
                activity.qtdeItensText.setText(String.format(Locale.US, "# %d", activity.state.pedido.items.size()));
                activity.vlrBrutoItensText.setText(AppUtils.formatDecimal(activity.state.pedido.grossValue));
                if (!activity.state.isEditable()) {
                    activity.setFieldsEnabled();
                }
            }
        });
    }
}
