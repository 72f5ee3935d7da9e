package app.sales.ui;

import android.content.DialogInterface;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.ProductSnapshot;

/**
 * OK button of the "product already in this order" question: adds the product again with the
 * typed quantity. The minimum-price check is not repeated on this path.
 */
public class DuplicateProductConfirmListener implements DialogInterface.OnClickListener {

	public final PedidoVendaActivity2 activity;
	public final ProductSnapshot product;

	public DuplicateProductConfirmListener(PedidoVendaActivity2 activity, ProductSnapshot product) {
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.addProdutoWithQtde(product);
	}
}
