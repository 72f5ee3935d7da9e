package app.report;

import android.app.Activity;
import android.content.ContentValues;

import app.common.CommonUtils;
import app.listener.EventSaveListener;
import app.sales.db.Order2;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;

import java.util.Locale;

/**
 * After an event is saved, stores the order id on that event's row, then asks for a signature.
 */
public final class PedidoEventoUpdater implements EventSaveListener {
	public final EventStore db;
	public final Order2 order;
	public final Activity activity;

	public PedidoEventoUpdater(EventStore db,
			Order2 order, Activity activity) {
		this.db = db;
		this.order = order;
		this.activity = activity;
	}

	@Override
	public void onEventSaved(OrderState orderState) {
		// link the order to the saved event
		ContentValues values = new ContentValues();
		values.put("idpedido", order.orderId);
		// The row is matched by idev equal to id. Locale.US keeps the number in ASCII
		// digits.
		db.writableDb.update("eventos", values,
				String.format(Locale.US, "%s = %d", "idev", orderState.id), null);
		CommonUtils.scheduleReminder(orderState.id);
		// The signature prompt comes only after the event row has been updated.
		PedidoListFragment.PedidoShareHelper.perguntarAssinatura(activity, order);
	}
}
