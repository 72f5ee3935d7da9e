/*
 * Cancels an order when onResult fires. On a new thread it rereads the order and, inside one
 * database transaction, does one of two things: it queues a cancel job when the order has a
 * web-transmit status, or it deletes the order's pending jobs and cancels it locally. It then
 * notifies that the order changed. After the commit it sends any queued job and removes the
 * scheduled event and alarm tied to the order.
 */
package app.report;

import android.database.sqlite.SQLiteDatabase;

import app.jobs.JobQueue;
import app.jobs.JobRepository;
import app.listener.BooleanCallback;
import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.sms.ProviderUris;

public class OrderDeleteCallback implements BooleanCallback {

    public final DatabaseHelper database;
    public final PedidoListFragment host;
    public final Order2 order;

    public OrderDeleteCallback(PedidoListFragment host, DatabaseHelper database, Order2 order) {
        this.host = host;
        this.database = database;
        this.order = order;
    }

    @Override
    public void onResult(final Boolean confirmed) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                long delJobId = 0;
                final DatabaseHelper dbHelper = OrderDeleteCallback.this.database;
                final long pedId = OrderDeleteCallback.this.order.orderId;

                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                // If any step throws, endTransaction runs without setTransactionSuccessful, and
                // the job and cancel changes roll back.
                db.beginTransaction();

                try {

                    final Order2 order = dbHelper.readPedido(null, pedId);

                    if (order.hasWebTransmitStatus()) {

                        // On the local branch delJobId stays 0, so nothing is transmitted below.
                        delJobId = JobQueue.createInstance().enqueueCancelPedido(db, pedId);
                    } else {

                        db.delete("jobs", "idpedido = ?", new String[]{Long.toString(pedId)});
                        dbHelper.cancelPedido(db, pedId);
                    }

                    ProviderUris.notifyPedidoEmpresaChanged(pedId);
                    db.setTransactionSuccessful();

                } finally {

                    db.endTransaction();
                }

                // Transmission waits until endTransaction has run, so the job row is committed
                // before it is sent.
                if (delJobId > 0) {
                    JobRepository.transmitJob(delJobId);
                }

                // Event and alarm cleanup runs outside the transaction, and only if the
                // transaction block returned normally.
                final EventStore eventStore = new EventStore(OrderDeleteCallback.this.host.getActivity());
                OrderState evt = eventStore.getEventByOrder(OrderDeleteCallback.this.order.orderId);

                if (evt != null) {

                    eventStore.deleteEvent(evt.id);
                    CommonUtils.cancelAlarm(evt.id);
                }

                OrderDeleteCallback.this.host.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

        }).start();
    }
}
