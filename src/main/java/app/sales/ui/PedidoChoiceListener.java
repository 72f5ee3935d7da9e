/*
 * When a dialog choice is clicked, adds the product to the order, first asking for confirmation
 * when its sale price is below its margin. For example, price 8 with margin 10 goes to
 * confirmPrecoBelowMin, while 10 and 10 go straight to addProdutoWithQtde. The dialog is dismissed
 * either way.
 */
package app.sales.ui;

import android.content.DialogInterface;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.ProductSnapshot;

public class PedidoChoiceListener implements DialogInterface.OnClickListener {

    public final ProductSnapshot entry;
    public final PedidoVendaActivity2 activity;

    public PedidoChoiceListener(PedidoVendaActivity2 activity, ProductSnapshot entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (entry.salePrice < entry.margin) {
            activity.confirmPrecoBelowMin(entry);
        } else {
            activity.addProdutoWithQtde(entry);
        }
        dialog.dismiss();
    }
}
