/*
 * Signature callback that stores the received signature string on the target order through
 * updatePedidoAssinatura, keyed by orderId. The fragment passed to the constructor is not kept.
 */
package app.report;

import android.content.Context;

import app.listener.SignatureCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;

public class SaveNoteListener implements SignatureCallback {

	public final Context context;
	public final Order2 target;

	public SaveNoteListener(PedidoListFragment pedidoListFragment, Context context, Order2 target) {
		this.context  = context;
		this.target = target;
	}

	@Override
	public void onSignature(String signature) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		db.updatePedidoAssinatura(target.orderId, signature);
	}
}
