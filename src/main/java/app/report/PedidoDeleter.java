/*
 * Deletes an order in the background once the user confirms. Its calendar event and alarm are
 * removed first; then, inside one database transaction, the order is either deleted locally with
 * its jobs rows or handed to a queued delete job. The provider change notice goes out inside that
 * transaction, and the queued job is transmitted only after the transaction ends.
 */
package app.report;

import android.database.sqlite.SQLiteDatabase;

import app.common.CommonUtils;
import app.listener.BooleanCallback;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.jobs.JobQueue;
import app.jobs.JobRepository;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sms.ProviderUris;

public class PedidoDeleter implements BooleanCallback {
    public final PedidoListFragment activity;
    public final Order2 pedido;
    public final DatabaseHelper database;

    public PedidoDeleter(PedidoListFragment activity, Order2 pedido, DatabaseHelper db) {
        this.activity = activity;
        this.pedido = pedido;
        this.database = db;
    }

    @Override
    public void onResult(Boolean deleteFirebases) {
        // A plain thread keeps the event and database work off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Final and assigned in every branch, so Java's definite assignment rules
                // guarantee it has a value at the check after the transaction.
                final long pedirJobId;
                EventStore store = new EventStore(PedidoDeleter.this.activity.getActivity());
                OrderState event = store.getEventByOrder(pedido.orderId);
                // The event is removed by its id, which is also passed to the follow-up
                // call.
                if (event != null) {
                    store.deleteEvent(event.id);
                    CommonUtils.cancelAlarm(event.id);
                }
                DatabaseHelper db = PedidoDeleter.this.database;
                long id = PedidoDeleter.this.pedido.orderId;
                SQLiteDatabase database = db.getWritableDatabase();
                database.beginTransaction();
                try {
                    // Re-read inside the transaction, so the branch follows the stored transmit
                    // status; a missing row takes the local-delete path.
                    Order2 pedido = db.readPedido(null, id);
                    // transmitted orders are removed through a queued job, others locally
                    if (pedido == null || !pedido.hasWebTransmitStatus()) {
                        pedirJobId = 0;
                        database.delete("jobs", "idpedido = ?", new String[]{String.valueOf(id)});
                        db.deleteOrder(database, id);
                    }
                    else if (pedido.isWebTransmitted()) {
                        pedirJobId = JobQueue.createInstance().enqueueDeletePedido(database, id);
                    }
                    else {
                        pedirJobId = 0;
                        database.delete("jobs", "idpedido = ?", new String[]{String.valueOf(id)});
                        db.deleteOrder(database, id);
                    }
                    ProviderUris.notifyPedidoEmpresaChanged(id);
                    database.setTransactionSuccessful();
                } finally {
                    // endTransaction rolls back unless setTransactionSuccessful was reached, so an
                    // exception in any branch leaves the order and its jobs in place, while the
                    // event removed earlier stays removed.
                    database.endTransaction();
                }
                // Transmission waits until after endTransaction so that the job it sends is
                // committed; only the enqueue branch can produce a positive id.
                if (pedirJobId > 0) {
                    JobRepository.transmitJob(pedirJobId);
                }
            }
        }).start();
    }
}
