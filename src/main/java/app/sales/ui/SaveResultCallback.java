/*
 * Finishes the order screen once a map of bill titles to their payment settlements arrives. It
 * first passes the map and the reload flag to the order state's salvar. With reload set, it then
 * sets RESULT_OK on the activity, with the order id under "idpedido" and ISNEW true. Without it,
 * the activity just finishes.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.listener.MapListener;
import app.sales.db.BillTitle;
import app.sales.db.Order2;
import app.sales.db.PaymentSettlement;

import java.util.List;
import java.util.Map;

public class SaveResultCallback implements MapListener 
{

	public final PedidoVendaActivity2.PedidoState owner;
	public final boolean reload;
	public final Activity activity;
	public final Order2 pedido;

	public SaveResultCallback(PedidoVendaActivity2.PedidoState owner, boolean reload, Activity activity, Order2 pedido) {
		this.owner = owner;
		this.reload = reload;
		this.activity = activity;
		this.pedido = pedido;
	}

	@Override
	public void onMapLoaded(Map<BillTitle, List<PaymentSettlement>> results) {
		// Saving is always started before either branch finishes the activity.
		owner.salvar(results, reload);
		if(reload)				
		{
			// devolve o pedido salvo para a tela anterior
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// orderId is read from the order captured at construction, after salvar has run.
			bundle.putLong("idpedido", pedido.orderId);
			bundle.putBoolean("ISNEW", true);
			intent.putExtras(bundle);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
		else
		{					
			this.activity.finish();
		}
	}

}
