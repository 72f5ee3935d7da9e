/*
 * Reacts to a yes/no answer given after an order is inserted. A true answer stores false under a
 * preference key, and the signature prompt for the same order follows in every case.
 */
package app.report;

import android.app.Activity;

import app.listener.BooleanCallback;
import app.sales.db.Order2;
import app.sales.db.Prefs;

/**
 * Encapsula lógica de agendamento de visita após inserção de pedido.
 */
public final class AgendarVisitaCallback implements BooleanCallback {
	final public Order2 entry;
	final public Activity activity;

	public AgendarVisitaCallback(Activity activity, Order2 entry) {
		this.activity=activity;
		this.entry=entry;
	}
	
	@Override
	public void onResult(Boolean result) {
		if(result!=false) Prefs.putBoolean("pergunta_agendar_visita_apos_inserir_pedido_2",false);
		PedidoListFragment.PedidoShareHelper.perguntarAssinatura(activity, entry);
	}
}
